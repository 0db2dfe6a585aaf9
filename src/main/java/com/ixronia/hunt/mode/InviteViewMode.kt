package com.ixronia.hunt.mode

//邀请
class InviteViewMode {

}
