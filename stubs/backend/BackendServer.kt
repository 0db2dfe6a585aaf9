// stand-in: plain in-memory stand-in for the app's backend (the /api/... server that
// com.module.lemlin.rxhttp talks to). It serves 127.0.0.1 only and computes every answer from its
// state and the request; the envelope is {"code":1,"msg":...,"data":...}, code 0 a business error.
package backend

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.Date
import java.util.Random
import java.util.UUID
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

object BackendServer {
    private var server: HttpServer? = null
    private var st = State("")
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val lock = Any()

    /** The version get_version reports as the newest one; reset to "1.0.0" by start. */
    var latestVersion = "1.0.0"

    val baseUrl: String get() = "http://127.0.0.1:${server?.address?.port ?: 0}"

    @Synchronized
    fun start(port: Int = 0): Int {
        stop()
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        latestVersion = "1.0.0"
        st = State(baseUrl)
        return s.address.port
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun params(ex: HttpExchange): Map<String, String> {
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        return listOf(ex.requestURI.rawQuery.orEmpty(), body).flatMap { it.split('&') }.filter { it.isNotEmpty() }
            .associate { kv ->
                val i = kv.indexOf('=').let { if (it < 0) kv.length else it }
                dec(kv.substring(0, i)) to dec(kv.substring(minOf(i + 1, kv.length)))
            }
    }

    private fun dec(s: String) = URLDecoder.decode(s, "UTF-8")

    private fun send(ex: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun json(ex: HttpExchange, http: Int, code: Int, msg: String, data: Any?) =
        send(ex, http, "application/json; charset=utf-8",
            gson.toJson(linkedMapOf("code" to code, "msg" to msg, "data" to data)).toByteArray())

    // Handlers take their own lock: stop() holds the object's lock while it waits for them to end.
    private fun handle(ex: HttpExchange) = synchronized(lock) {
        val path = ex.requestURI.path
        try {
            when {
                path.startsWith("/img/") || path.startsWith("/share/") -> send(ex, 200, "image/png", png(path.hashCode()))
                path.startsWith("/order/") -> send(ex, 200, "text/html; charset=utf-8",
                    st.orderPage(path.substringAfterLast('/').toIntOrNull() ?: 0).toByteArray())
                path.startsWith("/page/") -> send(ex, 200, "text/html; charset=utf-8", st.pages.getValue(path.substringAfterLast('/')).toByteArray())
                else -> {
                    val p = params(ex)
                    st.okMsg = "操作成功"
                    val data = st.route(path, p, ex.requestHeaders.getFirst("token"))
                    json(ex, 200, 1, st.okMsg, data)
                }
            }
        } catch (e: Biz) {
            json(ex, 200, 0, e.message ?: "", null)
        } catch (e: NoAuth) {
            json(ex, 401, 401, "请先登录", null)
        } catch (e: NoSuchElementException) {
            json(ex, 404, 404, "not found", null)
        } catch (e: Exception) {
            json(ex, 500, 500, e.toString(), null)
        }
    }

    /** A small solid-colour PNG (16x16, RGB) built by hand. */
    private fun png(seed: Int): ByteArray {
        val w = 16
        val raw = ByteArrayOutputStream()
        repeat(w) {
            raw.write(0)
            repeat(w) { raw.write(seed shr 16 and 255); raw.write(seed shr 8 and 255); raw.write(seed and 255) }
        }
        val out = ByteArrayOutputStream()
        out.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
        fun int4(v: Int) = ByteBuffer.allocate(4).putInt(v).array()
        fun chunk(type: String, d: ByteArray) {
            val t = type.toByteArray()
            val crc = CRC32().apply { update(t); update(d) }
            out.write(int4(d.size)); out.write(t); out.write(d); out.write(int4(crc.value.toInt()))
        }
        chunk("IHDR", int4(w) + int4(w) + byteArrayOf(8, 2, 0, 0, 0))
        val z = ByteArrayOutputStream()
        DeflaterOutputStream(z).use { it.write(raw.toByteArray()) }
        chunk("IDAT", z.toByteArray())
        chunk("IEND", ByteArray(0))
        return out.toByteArray()
    }
}

fun main(args: Array<String>) {
    BackendServer.start(args.getOrNull(0)?.toIntOrNull() ?: 8080)
    println("backend stand-in at ${BackendServer.baseUrl}")
    Thread.currentThread().join()
}

private class Biz(msg: String) : Exception(msg)
private class NoAuth : Exception()

private fun fail(msg: String): Nothing = throw Biz(msg)
private fun m(vararg p: Pair<String, Any?>) = linkedMapOf(*p)
private fun Map<String, String>.int(k: String, d: Int = 0) = this[k]?.toIntOrNull() ?: d
private fun now() = System.currentTimeMillis() / 1000
private fun epochDay() = LocalDate.now().toEpochDay()

/** A reward: kind 1 luck, 2 ordinary chest chance, 3 luxury chest chance, 4 flop chance, 5 stamina, 100+id a card. */
private class Prize(val kind: Int, val num: Int)
private class Card(val id: Int, val title: String, val type: Int, val probability: Int)
private class Goods(val id: Int, val cat: Int, val title: String, val cartId: Int, val cartNum: Int, var stock: Int)
private class Task(val id: Int, val title: String, val sub: String, val cond: Int, val prize: Prize)
private class Video(val id: Int, val user: Int, val drawType: Int, val taskId: Int, val rewardId: Int, var used: Boolean = false)
private class Give(val id: Int, val card: Card, val from: User, val to: Int, val time: Long, var by: User? = null)
private class Order(val id: Int, val user: User, val goods: Goods, val time: Long)
private class Notice(val id: Int, val title: String)

private class User(val id: Int, val device: String, val parent: Int) {
    var nickname = "用户$id"
    var openid: String? = null
    var token = ""
    var lucky = 0
    val cards = HashMap<Int, Int>()
    var ordinary = 3
    var luxury = 1
    var flop = 1
    var power = MAX_POWER
    var powerTime = now()
    var point = 0
    val collections = HashSet<Int>()
    var streak = 0
    var signDay = -1L
    var doubledDay = -1L
    var day = -1L
    val progress = HashMap<Int, Int>()
    val claimed = HashSet<Int>()
    var passes = 0
    var videos = 0

    /** Starts a new day's counters when the date has changed. */
    fun fresh(): User {
        if (day != epochDay()) { day = epochDay(); progress.clear(); claimed.clear(); passes = 0; videos = 0 }
        return this
    }

    /** Stamina after the recovery that time has brought. */
    fun power(): Int {
        val t = now()
        if (power >= MAX_POWER) powerTime = t else {
            val n = ((t - powerTime) / PERIOD).toInt()
            if (n > 0) {
                power = minOf(MAX_POWER, power + n * REPLY); powerTime += n * PERIOD
                if (power >= MAX_POWER) powerTime = t
            }
        }
        return power
    }

    fun step(taskId: Int) { progress[taskId] = (progress[taskId] ?: 0) + 1 }
}

private const val MAX_POWER = 100
private const val REPLY = 5
private const val PERIOD = 300L
private const val CONSUME = 10

private class State(val base: String) {
    var okMsg = ""
    val rnd = Random(7)
    var seq = 0
    var adSeq = 0
    val users = ArrayList<User>()
    val tokens = HashMap<String, User>()
    val videos = HashMap<String, Video>()
    val gives = ArrayList<Give>()
    val orders = ArrayList<Order>()
    val feedback = ArrayList<Pair<Int, String>>()
    val notices = arrayListOf(Notice(1, "欢迎来到寻宝，开宝箱集卡片合成藏品"), Notice(2, "每日签到可领取幸运值与寻宝次数"))

    val cards = "青龙卡,白虎卡,朱雀卡,玄武卡,麒麟卡,凤凰卡,万能卡".split(',')
        .mapIndexed { i, t -> Card(i + 1, t, if (i == 6) 2 else 1, intArrayOf(30, 25, 20, 12, 8, 4, 1)[i]) }
    val categories = "玉石,字画,瓷器".split(',')
    val goods = "和田玉吊坠,翡翠手镯,玛瑙手串,琥珀摆件,山水画卷,花鸟扇面,书法条幅,仕女图轴,青花瓷瓶,粉彩茶具,汝窑笔洗,紫砂茶壶"
        .split(',').mapIndexed { i, t -> Goods(i + 1, i / 4 + 1, t, i % 6 + 1, 2 + i % 4, 10) }
    val tasks = listOf(
        Task(1, "观看视频", "观看完整的视频广告", 3, Prize(3, 1)), Task(2, "分享好友", "分享图片到微信或QQ", 1, Prize(3, 1)),
        Task(3, "开启宝箱", "开启任意宝箱", 3, Prize(4, 1)), Task(4, "幸运翻牌", "完成一次翻牌", 1, Prize(5, 20)),
        Task(5, "每日签到", "完成今日签到", 1, Prize(1, 10)), Task(6, "九色格", "完成一次九色格抽奖", 1, Prize(2, 1)),
        Task(7, "邀请好友", "邀请一位好友加入", 1, Prize(3, 2)), Task(8, "收藏藏品", "收藏一件藏品", 1, Prize(1, 5)))
    val signs = listOf(Prize(1, 5), Prize(2, 1), Prize(1, 10), Prize(4, 1), Prize(1, 15), Prize(3, 1), Prize(107, 1))
    val grid = listOf(1 to 5, 101 to 1, 2 to 1, 5 to 10, 102 to 1, 1 to 10, 4 to 1, 103 to 1, 5 to 20,
        1 to 20, 104 to 1, 2 to 2, 105 to 1, 5 to 30, 3 to 1, 106 to 1, 1 to 50, 107 to 1).map { Prize(it.first, it.second) }
    val configs = mapOf(
        "user_agreement" to "<h3>用户协议</h3><p>使用本应用即表示同意本协议。</p>",
        "privacy_policy" to "<h3>隐私政策</h3><p>我们仅收集提供服务所需的设备信息。</p>",
        "service_mobile" to "$base/page/service",
        "ordinary_video_rule" to "<p>普通宝箱：每次开启消耗1次普通寻宝次数，观看视频可获得次数。</p>",
        "luxury_video_rule" to "<p>豪华宝箱：每次开启消耗1次豪华寻宝次数，完成任务可获得次数。</p>",
        "lucky_video_rule" to "<p>幸运翻牌：每次翻牌消耗1次翻牌机会，选中的卡片归你所有。</p>",
        "turntable_video_rule" to "<p>九色格：每次消耗${CONSUME}点体力，体力每${PERIOD / 60}分钟恢复${REPLY}点。</p>",
        "daily_rule" to "<p>每日排行按当日通关次数排序，次日清零。</p>")

    // The app opens service_mobile with MineConfigActivity.openUrl, so that config is a page address.
    val pages = mapOf("service" to "<h3>联系客服</h3><p>客服电话：400-000-0000</p>")

    fun img(name: String) = "$base/img/$name.png"
    fun avatar(u: User) = img("avatar${u.id}")
    fun card(id: Int) = cards.firstOrNull { it.id == id }
    fun title(p: Prize) = when (p.kind) {
        1 -> "幸运值"; 2 -> "普通寻宝次数"; 3 -> "豪华寻宝次数"; 4 -> "翻牌次数"; 5 -> "体力"; else -> cards[p.kind - 101].title
    }
    fun pImage(p: Prize) = img(if (p.kind > 100) "card${p.kind - 100}" else "prize${p.kind}")
    fun pText(p: Prize, times: Int = 1) = "${title(p)}x${p.num * times}"

    fun grant(u: User, p: Prize, times: Int = 1) {
        val n = p.num * times
        when (p.kind) {
            1 -> u.lucky += n; 2 -> u.ordinary += n; 3 -> u.luxury += n; 4 -> u.flop += n
            5 -> { u.power(); u.power += n }
            else -> u.cards[p.kind - 100] = (u.cards[p.kind - 100] ?: 0) + n
        }
    }

    fun pick(list: List<Card>, w: (Card) -> Int): Card {
        var r = rnd.nextInt(list.sumOf(w))
        return list.first { r -= w(it); r < 0 }
    }

    fun <T> page(list: List<T>, p: Map<String, String>): List<T> {
        val limit = p.int("limit", 20).coerceAtLeast(1)
        return list.drop((p.int("page", 1).coerceAtLeast(1) - 1) * limit).take(limit)
    }

    fun fmt(t: Long) = SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(t * 1000))

    fun route(path: String, p: Map<String, String>, token: String?): Any? {
        if (path == "/api/user/device_number") return login(p)
        val u = tokens[token ?: ""]?.fresh() ?: throw NoAuth()
        return when (path.removePrefix("/api/")) {
            "user/third" -> {
                val code = p["code"].orEmpty()
                if (code.isBlank()) fail("授权失败")
                if (users.any { it.openid == code && it !== u }) fail("该账号已绑定其他用户")
                u.openid = code; okMsg = "绑定成功"; null
            }
            "user/get_user_info" -> userInfo(u)
            "user/profile" -> {
                val name = p["nickname"].orEmpty().trim()
                if (name.isEmpty()) fail("昵称不能为空")
                u.nickname = name; okMsg = "修改成功"; null
            }
            "user/get_friends_list" -> users.filter { it.parent == u.id }.map { m("id" to it.id, "nickname" to it.nickname, "avatar" to avatar(it)) }
            "index/get_goods" -> {
                val cat = p.int("category_id")
                val q = p["search"].orEmpty()
                page(goods.filter { (cat == 0 || it.cat == cat) && it.title.contains(q) }, p).map { goodsJson(u, it) }
            }
            "index/add_goods_collection" -> {
                val g = goods.firstOrNull { it.id == p.int("goods_id") } ?: fail("藏品不存在")
                val added = u.collections.add(g.id)
                if (added) u.step(8) else u.collections.remove(g.id)
                okMsg = if (added) "收藏成功" else "已取消收藏"
                m("code" to if (added) 1 else 0)
            }
            "index/get_category" -> categories.mapIndexed { i, n -> m("id" to i + 1, "image" to img("category${i + 1}"), "name" to n, "url" to "") }
            "index/get_search_words" -> goods.sortedByDescending { g -> users.count { g.id in it.collections } }.take(6)
                .map { m("id" to it.id, "title" to it.title) }
            "index/synthesis_goods" -> {
                val g = goods.firstOrNull { it.id == p.int("goods_id") } ?: fail("藏品不存在")
                val own = u.cards[g.cartId] ?: 0
                if (own < g.cartNum) fail("${cards[g.cartId - 1].title}不足，还差${g.cartNum - own}张")
                if (g.stock <= 0) fail("库存不足")
                u.cards[g.cartId] = own - g.cartNum; g.stock--
                val o = Order(++seq, u, g, now()).also { orders += it }
                notices += Notice(100 + o.id, "${u.nickname}合成了${g.title}")
                okMsg = "合成成功"
                m("url" to "$base/order/${o.id}")
            }
            "index/get_order_log" -> page(orders.filter { it.user === u }.reversed(), p).map {
                m("createtime" to it.time.toInt(), "createtime_text" to fmt(it.time), "goods_image" to img("goods${it.goods.id}"),
                    "goods_title" to it.goods.title, "id" to it.id, "status" to 1, "status_text" to "合成成功")
            }
            "index/get_notice" -> page(notices.reversed(), p).map { m("id" to it.id, "title" to it.title, "image" to img("notice")) }
            "index/add_feedback" -> {
                val c = p["content"].orEmpty().trim()
                if (c.isEmpty()) fail("请输入反馈内容")
                feedback += p.int("type") to c; okMsg = "提交成功"; null
            }
            "index/get_config" -> m("content" to (configs[p["name"]] ?: fail("配置不存在")))
            "index/get_image" -> if (p["name"] == "daily_image") m("image" to img("daily")) else fail("图片不存在")
            "index/share_image" -> {
                val type = p.int("type")
                val cid = p.int("cart_id")
                if (type !in 1..4) fail("分享类型错误")
                if (cid != 0 && card(cid) == null || type == 4 && cid == 0) fail("卡片不存在")
                m("url" to "$base/share/${type}_${u.id}_$cid.png")
            }
            "index/get_version" -> {
                val v = BackendServer.latestVersion
                m("edition_num" to v, "content" to "发现新版本$v", "downloadurl" to "$base/download/$v.apk",
                    "enforce_switch" to if (newer(v, p["version"].orEmpty())) 1 else 0)
            }
            "task/sign_in_list" -> {
                val (idx, signed) = signIndex(u)
                m("list" to signs.mapIndexed { i, s ->
                    m("id" to i + 1, "image" to pImage(s), "num" to s.num, "title" to pText(s),
                        "double_switch" to if (signed && i == idx && u.doubledDay == epochDay()) 0 else 1)
                }, "sign_num" to idx, "is_sign" to if (signed) 1 else 0)
            }
            "task/sign_in" -> {
                val (idx, signed) = signIndex(u)
                if (signed) fail("今日已签到")
                if (p.int("sign_id") != idx + 1) fail("签到日期不正确")
                val v = videos[p["video_log_id"].orEmpty()]
                if (v == null || v.user != u.id || v.drawType != 6 || v.used) fail("请先观看视频")
                v.used = true
                u.streak = if (u.signDay >= epochDay() - 1) u.streak + 1 else 1
                u.signDay = epochDay()
                val times = if (p.int("is_double") == 1) 2 else 1
                if (times == 2) u.doubledDay = epochDay()
                val s = signs[idx]
                grant(u, s, times); u.step(5); okMsg = "签到成功"
                m("image" to pImage(s), "num" to s.num * times, "text" to pText(s, times), "double_switch" to if (times == 2) 0 else 1, "id" to idx + 1)
            }
            "task/day_task_list" -> tasks.map { t ->
                val prog = u.progress[t.id] ?: 0
                m("completion_times" to minOf(prog, t.cond), "condition_num" to t.cond, "id" to t.id, "image" to img("task${t.id}"),
                    "reward_content" to m("image" to pImage(t.prize), "name" to pText(t.prize)), "status" to taskStatus(u, t),
                    "subtitle" to t.sub, "task_type" to t.id, "time_type" to 1, "title" to t.title)
            }
            "task/finish_the_task" -> {
                val t = tasks.firstOrNull { it.id == p.int("task_id") } ?: fail("任务不存在")
                when (taskStatus(u, t)) { 1 -> fail("任务未完成"); 3 -> fail("奖励已领取") }
                u.claimed += t.id; grant(u, t.prize); okMsg = "领取成功"
                m("image" to pImage(t.prize), "num" to t.prize.num, "text" to pText(t.prize))
            }
            "task/share_task" -> {
                if (p.int("type") !in 1..2) fail("分享类型错误")
                u.step(2); okMsg = "分享成功"; null
            }
            "luck_draw/get_luck_draw" -> {
                val num = when (p.int("type")) { 1 -> u.ordinary; 2 -> u.luxury; 3 -> u.power(); 4 -> u.flop; else -> fail("类型错误") }
                val down = if (p.int("type") == 3 && u.power < MAX_POWER) PERIOD - (now() - u.powerTime) else 0L
                m("num" to num, "count_down" to down, "physical_strength" to MAX_POWER, "reply_volume" to REPLY, "consume" to CONSUME)
            }
            "luck_draw/ordinary_chest" -> {
                if (u.ordinary <= 0) fail("开宝箱次数不够！")
                u.ordinary--
                chest(u, pick(cards.filter { it.type == 1 }) { it.probability })
            }
            "luck_draw/luxury_chest" -> {
                if (u.luxury <= 0) fail("开宝箱次数不够！")
                u.luxury--
                chest(u, pick(cards) { 31 - it.probability })
            }
            "luck_draw/lucky_flop" -> {
                val pos = p.int("position", -1)
                if (pos !in 0..5) fail("请选择卡片")
                if (u.flop <= 0) fail("翻牌次数不够！")
                u.flop--
                val six = List(6) { pick(cards) { it.probability } }
                grant(u, Prize(100 + six[pos].id, 1)); u.step(4)
                six.mapIndexed { i, c ->
                    m("cart_id" to c.id, "goods_id" to goodsFor(c), "id" to i + 1, "image" to img("card${c.id}"), "is_select" to if (i == pos) 1 else 0,
                        "num" to 1, "probability" to c.probability, "title" to c.title, "type" to c.type)
                }
            }
            "luck_draw/turntable" -> m("list" to grid.take(p.int("page", 18).takeIf { it > 0 } ?: 18).mapIndexed { i, g ->
                m("id" to i + 1, "image" to pImage(g), "num" to g.num, "switch_text" to "x${g.num}", "title" to title(g), "type_text" to kindText(g))
            }, "point" to u.point, "user_num" to u.passes)
            "luck_draw/turntable_winning_the_prize" -> {
                if (u.power() < CONSUME) fail("体力不足")
                u.power -= CONSUME
                val dice = rnd.nextInt(6) + 1
                if (u.point + dice >= grid.size) u.passes++
                u.point = (u.point + dice) % grid.size
                val g = grid[u.point]
                grant(u, g); u.step(6)
                m("cart_id" to (if (g.kind > 100) g.kind - 100 else 0), "goods_id" to 0, "id" to u.point + 1, "image" to pImage(g),
                    "key" to u.point, "num" to g.num, "point" to u.point, "probability" to 100 / grid.size, "spot" to dice,
                    "switch_text" to "x${g.num}", "title" to title(g), "type" to g.kind, "type_text" to kindText(g))
            }
            "luck_draw/turntable_ranking" -> users.map { it.fresh() }.filter { it.passes > 0 }.sortedByDescending { it.passes }.take(20)
                .map { m("num" to it.passes, "avatar" to avatar(it), "nickname" to it.nickname) }
            "cart/cart_list" -> cards.map { m("id" to it.id, "image" to img("card${it.id}"), "num" to (u.cards[it.id] ?: 0), "title" to it.title, "type" to it.type) }
            "cart/exchange_cart" -> {
                val from = card(p.int("cart_id"))?.takeIf { it.type == 2 } ?: fail("该卡片不能转换")
                val to = card(p.int("exchange_cart_id"))?.takeIf { it.type == 1 } ?: fail("请选择要转换的卡片")
                if ((u.cards[from.id] ?: 0) < 1) fail("${from.title}数量不足")
                u.cards[from.id] = u.cards[from.id]!! - 1; grant(u, Prize(100 + to.id, 1)); okMsg = "转换成功"; null
            }
            "cart/user_give_cart" -> {
                val c = card(p.int("cart_id")) ?: fail("卡片不存在")
                val to = p.int("receive_user_id")
                if (to == u.id) fail("不能赠送给自己")
                if (to != 0 && users.none { it.id == to }) fail("用户不存在")
                if ((u.cards[c.id] ?: 0) < 1) fail("${c.title}数量不足")
                u.cards[c.id] = u.cards[c.id]!! - 1
                val g = Give(++seq, c, u, to, now()).also { gives += it }
                okMsg = "赠送成功"; m("give_id" to g.id)
            }
            "cart/receive_cart" -> {
                val g = gives.firstOrNull { it.id == p.int("give_id") } ?: fail("赠送记录不存在")
                if (g.by != null) fail("卡片已被领取")
                if (g.from === u || g.to != 0 && g.to != u.id) fail("不能领取该卡片")
                g.by = u; grant(u, Prize(100 + g.card.id, 1)); okMsg = "领取成功"; null
            }
            "cart/give_cart_log" -> page(gives.filter { it.from === u || it.by === u || it.to == u.id }.reversed(), p).map {
                val other = if (it.from !== u) it.from else it.by ?: users.firstOrNull { o -> o.id == it.to }
                m("num" to 1, "id" to it.id, "status" to if (it.by == null) 0 else 1, "cart_name" to it.card.title,
                    "avatar" to avatar(other ?: u), "createtime" to it.time, "msg" to when {
                        it.from !== u -> if (it.by == null) "${it.from.nickname}赠送给你，待领取" else "收到${it.from.nickname}的赠送"
                        it.by == null -> if (other == null) "待领取" else "待${other.nickname}领取"
                        else -> "已被${other?.nickname}领取"
                    })
            }
            "video/video_type" -> {
                val dt = p.int("luck_draw_type")
                when (dt) {
                    5 -> tasks.firstOrNull { it.id == p.int("task_id") && it.id == 1 }?.takeIf { taskStatus(u, it) == 1 } ?: fail("任务已完成")
                    7 -> if (!canDouble(u, p.int("reward_id"))) fail("该奖励不能翻倍")
                    !in 1..7 -> fail("参数错误")
                }
                val v = Video(++seq, u.id, dt, p.int("task_id"), p.int("reward_id")).also { videos[it.id.toString()] = it }
                ad(u, p.int("advertisement_type"), v.id.toString())
            }
            "video/no_reward" -> ad(u, p.int("advertisement_type"), "0")
            "video/end_video" -> {
                val v = videos[p["video_log_id"].orEmpty()]?.takeIf { it.user == u.id } ?: fail("视频记录不存在")
                if (v.used) fail("奖励已领取")
                val prize = when (v.drawType) {
                    1 -> Prize(2, 1); 2 -> Prize(3, 1); 3 -> Prize(5, 20); 4 -> Prize(4, 1)
                    7 -> if (canDouble(u, v.rewardId)) signs[v.rewardId - 1] else fail("该奖励不能翻倍")
                    5 -> null
                    else -> fail("请在签到中领取")
                }
                v.used = true; u.videos++
                if (prize == null) {
                    u.step(1)
                    m("image" to img("task1"), "num" to minOf(u.progress[1] ?: 0, tasks[0].cond), "text" to "观看视频任务进度+1", "type" to 5)
                } else {
                    if (v.drawType == 7) u.doubledDay = epochDay()
                    grant(u, prize)
                    m("image" to pImage(prize), "num" to prize.num, "text" to pText(prize), "type" to v.drawType)
                }
            }
            else -> throw NoSuchElementException(path)
        }
    }

    fun login(p: Map<String, String>): Any {
        val dev = p["device_number"].orEmpty()
        if (dev.isBlank()) fail("设备号不能为空")
        val u = users.firstOrNull { it.device == dev } ?: run {
            val parent = users.firstOrNull { it.id == p.int("parent_id") }
            User(users.size + 1, dev, parent?.id ?: 0).also { users += it; parent?.fresh()?.step(7) }
        }
        u.token = UUID.randomUUID().toString().replace("-", "")
        tokens[u.token] = u.fresh()
        okMsg = "登录成功"
        return m("userinfo" to userInfo(u))
    }

    fun userInfo(u: User) = m("id" to u.id, "nickname" to u.nickname, "avatar" to avatar(u), "openid" to u.openid, "token" to u.token,
        "cart_num" to u.cards.values.sum(), "lucky" to u.lucky, "identification_code" to "TH%06d".format(u.id))

    fun goodsJson(u: User, g: Goods): Any {
        val own = u.cards[g.cartId] ?: 0
        return m("cart_id" to g.cartId, "cart_num" to g.cartNum, "cartconfig" to m("image" to img("card${g.cartId}")),
            "difference" to maxOf(0, g.cartNum - own), "id" to g.id, "image" to img("goods${g.id}"),
            "is_synthesis" to if (own >= g.cartNum) 1 else 0, "stock" to g.stock, "title" to g.title, "actual_probability" to "100",
            "ctitle" to cards[g.cartId - 1].title, "is_collection" to if (g.id in u.collections) 1 else 0)
    }

    fun goodsFor(c: Card) = goods.firstOrNull { it.cartId == c.id }?.id ?: 0

    fun chest(u: User, c: Card): Any {
        grant(u, Prize(100 + c.id, 1)); u.step(3)
        return m("cart_id" to c.id, "goods_id" to goodsFor(c), "id" to ++seq, "image" to img("card${c.id}"), "num" to 1,
            "probability" to c.probability, "title" to c.title, "type" to c.type)
    }

    fun kindText(p: Prize) = if (p.kind > 100) "卡片" else "道具"

    fun taskStatus(u: User, t: Task) = when { t.id in u.claimed -> 3; (u.progress[t.id] ?: 0) >= t.cond -> 2; else -> 1 }

    /** Index of today's entry in the seven-day list, and whether today is signed. */
    fun signIndex(u: User): Pair<Int, Boolean> {
        val signed = u.signDay == epochDay()
        val streak = if (u.signDay >= epochDay() - 1) u.streak else 0
        return (if (signed) (streak - 1) % 7 else streak % 7) to signed
    }

    fun canDouble(u: User, rewardId: Int): Boolean {
        val (idx, signed) = signIndex(u)
        return signed && rewardId == idx + 1 && u.doubledDay != epochDay()
    }

    /** An ad slot; the network alternates between cid 1 (CSJ) and cid 2 (YLH) from one request to the next. */
    fun ad(u: User, type: Int, logId: String): Any {
        val cid = adSeq++ % 2 + 1
        val net = if (cid == 1) "csj" else "ylh"
        return m("advertising_space" to "${net}_space_$type", "app_name" to "寻宝", "appid" to "${net}_app_id", "cid" to cid,
            "name" to if (cid == 1) "穿山甲" else "优量汇", "num" to u.videos, "switch_text" to "开启",
            "type_text" to if (type == 5) "激励视频" else "广告", "video_log_id" to logId)
    }

    fun newer(a: String, b: String): Boolean {
        val x = a.split('.').map { it.toIntOrNull() ?: 0 }
        val y = b.split('.').map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(x.size, y.size)) {
            val d = x.getOrElse(i) { 0 } - y.getOrElse(i) { 0 }
            if (d != 0) return d > 0
        }
        return false
    }

    fun orderPage(id: Int): String {
        val o = orders.firstOrNull { it.id == id } ?: throw NoSuchElementException()
        return "<html><body><h3>合成订单 #${o.id}</h3><p>${o.goods.title}</p><p>${fmt(o.time)} 合成成功</p></body></html>"
    }
}
