/*
 * Pairs the ShowInfoVo lists in data with a PageEntity held as exitf; XTApi's show-list calls
 * receive it wrapped as ResultVo<ShowVo>.
 */
package com.dorvevio.model;

import com.dorvevio.lib.http.PageEntity;

import java.io.Serializable;

public class ShowVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private ShowInfoVo data;
	private PageEntity exitf;
	
	public ShowInfoVo getData() {
		return data;
	}
	public void setData(ShowInfoVo data) {
		this.data = data;
	}
	public PageEntity getExitf() {
		return exitf;
	}
	public void setExitf(PageEntity exitf) {
		this.exitf = exitf;
	}
	
}
