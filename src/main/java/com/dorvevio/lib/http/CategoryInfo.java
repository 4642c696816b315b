/*
 * A category filled by Gson, with sub-categories of the same type nested inside it; Serializable
 * so it can travel as an intent extra.
 */
package com.dorvevio.lib.http;

import java.io.Serializable;
import java.util.List;

/**
 * 商品分类（Tuan/typeList）：{"id", "name", "subClasss": [CategoryInfo]}。
 */
public class CategoryInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	/**
	 * The field name matches the JSON key "subClasss" exactly; Gson maps by name, so renaming it
	 * loses the sub-categories.
	 */
	private List<CategoryInfo> subClasss;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<CategoryInfo> getSubClasss() {
		return subClasss;
	}
}
