/*
 * Binds each Buddy to item_mine_buddy, setting the nickname and loading the avatar as a circular
 * image.
 */
package com.ixronia.hunt.mine.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.module.lemlin.base.loadCircleImage
import com.ixronia.hunt.R
import com.ixronia.hunt.entity.Buddy

class BuddyAdapter : BaseQuickAdapter<Buddy, BaseViewHolder>(R.layout.item_mine_buddy) {

    override fun convert(holder: BaseViewHolder, item: Buddy) {

        // 头像为相对路径时拼接图片域名
        holder.setText(R.id.tvBuddyNickname, item.nickname).getView<ImageView>(R.id.ivBuddyImage)
            .loadCircleImage(src = "${if (item.avatar.orEmpty().take(5).contains("http") || item.avatar.orEmpty().take(5).contains("https")) "" else "http://images.example"}${item.avatar}")

    }

}
