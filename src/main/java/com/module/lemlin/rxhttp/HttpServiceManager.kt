package com.module.lemlin.rxhttp

/**
 * @Description: 接口基础地址
 */
const val baseUrl = "http://api.example"
