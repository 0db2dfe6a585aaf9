/*
 * Holds the query for a paged goods list; a null category or search means that filter is not set.
 */
package com.ixronia.hunt.entity

/**
 * Paging starts at page 1 with 20 items per page unless the caller changes it.
 */
data class GoodsRequest (
      var category_id: Int? = null,       //分类id
      var search: String? = null,         //搜索关键词
      var page: Int = 1,                  //分页
      var limit: Int = 20                 //一页大小
)
