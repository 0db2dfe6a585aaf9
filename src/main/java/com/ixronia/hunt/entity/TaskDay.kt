/*
 * Immutable record of one task: Int counters and codes, display strings, and a nested
 * RewardContent.
 */
package com.ixronia.hunt.entity

data class TaskDay(
    val completion_times: Int,
    val condition_num: Int,
    val id: Int,
    val image: String,
    val reward_content: RewardContent,
    val status: Int,
    val subtitle: String,
    val task_type: Int,
    val time_type: Int,
    val title: String
)
