package com.dorvevio.model;

/**
 * 限时心愿详情（Tuan/dreamDetail）；暂无页面读取其内容。
 */
public class DreamDetail {
}
