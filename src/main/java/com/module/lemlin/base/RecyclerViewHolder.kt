/*
 * A plain ViewHolder that only wraps the item view and adds nothing.
 */
package com.module.lemlin.base

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class RecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
