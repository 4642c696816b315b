/*
 * Serializable bean holding eight lists of ShowInfoItem; ShowVo carries one of these as its data,
 * and XTApi's show-list calls deliver it inside ResultVo<ShowVo>.
 */
package com.dorvevio.model;

import java.io.Serializable;
import java.util.List;

public class ShowInfoVo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Each list is kept and handed back by reference with no copy, so changes made through a
	 * getter's result show up here. A list stays null until its setter runs. Java serialization of
	 * this object succeeds only if each list and its ShowInfoItem elements can themselves be
	 * serialized.
	 */
	private List<ShowInfoItem> week;
	private List<ShowInfoItem> mounth;
	private List<ShowInfoItem> season;
	private List<ShowInfoItem> year;
	private List<ShowInfoItem> newshow; 
	private List<ShowInfoItem> myadd;
	private List<ShowInfoItem> mylike;
	private List<ShowInfoItem> mycomment;

	public List<ShowInfoItem> getWeek() {
		return week;
	}

	public void setWeek(List<ShowInfoItem> week) {
		this.week = week;
	}

	public List<ShowInfoItem> getMounth() {
		return mounth;
	}

	public void setMounth(List<ShowInfoItem> mounth) {
		this.mounth = mounth;
	}

	public List<ShowInfoItem> getSeason() {
		return season;
	}

	public void setSeason(List<ShowInfoItem> season) {
		this.season = season;
	}

	public List<ShowInfoItem> getYear() {
		return year;
	}

	public void setYear(List<ShowInfoItem> year) {
		this.year = year;
	}

	public List<ShowInfoItem> getNewshow() {
		return newshow;
	}

	public void setNewshow(List<ShowInfoItem> newshow) {
		this.newshow = newshow;
	}

	public List<ShowInfoItem> getMyadd() {
		return myadd;
	}

	public void setMyadd(List<ShowInfoItem> myadd) {
		this.myadd = myadd;
	}

	public List<ShowInfoItem> getMylike() {
		return mylike;
	}

	public void setMylike(List<ShowInfoItem> mylike) {
		this.mylike = mylike;
	}

	public List<ShowInfoItem> getMycomment() {
		return mycomment;
	}

	public void setMycomment(List<ShowInfoItem> mycomment) {
		this.mycomment = mycomment;
	}

	
}
