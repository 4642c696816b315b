package com.dorvevio.model;

/**
 * 特产专辑（Tuan/specialtyList）；暂无页面读取其内容。
 */
public class SpecialtyInfo {
}
