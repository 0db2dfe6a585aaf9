/*
 * Receives WeChat SDK callbacks. Each creating or new intent is handed to the WeChat API, which
 * calls onReq or onResp. The activity finishes after either call. Only authorization responses are
 * forwarded, as MainBean events on the default EventBus.
 */
package com.ixronia.hunt.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.module.lemlin.util.WX_APP_ID
import com.ixronia.hunt.entity.AuthResult
import com.ixronia.hunt.entity.MainBean
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus

/**
 * WeChat's answers come here. An authorization answer goes to EventBus as a MainBean of
 * AuthResult (SUCCESS carries the code), which MineInfoActivity binds through userThird.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WXAPIFactory.createWXAPI(this, WX_APP_ID).handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent, so later getIntent calls see the new callback rather than
        // the one that created the activity.
        setIntent(intent)
        WXAPIFactory.createWXAPI(this, WX_APP_ID).handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        // Other response types post nothing but still close the activity.
        if (resp is SendAuth.Resp) {
            val bean = when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> MainBean(type = AuthResult.SUCCESS, data = resp.code)
                // Only ERR_OK carries the code; a cancel and every other error code post without
                // data.
                BaseResp.ErrCode.ERR_USER_CANCEL -> MainBean<AuthResult, String>(type = AuthResult.CANCEL)
                else -> MainBean<AuthResult, String>(type = AuthResult.FAILURE)
            }
            EventBus.getDefault().post(bean)
        }
        finish()
    }
}
