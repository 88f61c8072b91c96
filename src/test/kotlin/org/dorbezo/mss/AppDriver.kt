package org.dorbezo.mss

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Choreographer
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.ExperimentalComposeUiApi
import java.util.concurrent.CancellationException
import androidx.compose.ui.platform.createLifecycleAwareWindowRecomposer
import androidx.compose.ui.platform.WindowRecomposerPolicy
import androidx.compose.ui.platform.WindowRecomposerFactory
import androidx.compose.ui.platform.InfiniteAnimationPolicy
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.appcompat.view.menu.MenuBuilder
import androidx.compose.ui.text.AnnotatedString
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.test.core.app.ApplicationProvider
import app.session.UserSession
import org.dorbezo.mss.model.UserLogin
import org.dorbezo.mss.profile.panellist.ManageableDevicesActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.StandInServer
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor

/**
 * Drives the app as a person would under Robolectric: starts activities through the manifest,
 * follows the ones the app starts, reads what the screens show (views and Compose) and clicks.
 */
class AppDriver {
    val app: Application = ApplicationProvider.getApplicationContext()
    var activity: Activity? = null
        private set
    private var controller: ActivityController<out Activity>? = null

    init {
        wakeComposeDispatcher()
    }

    /**
     * Compose's main-thread dispatcher lives once per process and posts one wake-up to the main looper
     * for all its queued work. Robolectric empties the looper after each test, so a wake-up posted by a
     * test's last step is lost and the dispatcher waits for it forever: later screens never redraw or
     * take typed text. Runs that lost wake-up now (work and frame), as the looper would have.
     */
    private fun wakeComposeDispatcher() {
        val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor]!!
        val callback = dispatcher.javaClass.getDeclaredField("dispatchCallback").apply { isAccessible = true }
        (callback.get(dispatcher) as Choreographer.FrameCallback).doFrame(System.nanoTime())
    }

    /** Starts the launcher activity as the home screen would, or the given intent (a deep link). */
    fun launch(intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!): Activity {
        val cls = Class.forName(intent.component?.className ?: resolve(intent)).asSubclass(Activity::class.java)
        controller = Robolectric.buildActivity(cls, intent).setup()
        activity = controller!!.get()
        idle()
        return activity!!
    }

    /** The device turns: the activity and its fragments are rebuilt from their saved state. */
    fun rotate() {
        activity = controller!!.recreate().get()
        idle()
    }

    /** The user leaves the app and comes back: the activity pauses and stops, then starts and resumes again. */
    fun leaveAndReturn() {
        controller!!.pause().stop().restart().start().resume()
        idle()
    }

    private fun resolve(intent: Intent): String =
        app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name

    /** Lets the main thread run, and background work a little time, until [done] or the timeout. */
    fun waitFor(what: String, timeoutMs: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (done()) return
            if (System.currentTimeMillis() > end) {
                throw AssertionError("timed out waiting for $what; screen shows: ${texts()}")
            }
            Thread.sleep(20)
        }
    }

    /**
     * Runs the main thread's due work and the next few display frames (Compose recomposes on frames),
     * then lays out the Compose roots, so text fields know their new text before focus moves.
     */
    @OptIn(ExperimentalComposeUiApi::class)
    fun idle() {
        repeat(3) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }
        roots().forEach { walk(it) { v -> if (v is RootForTest && v.isAttachedToWindow) v.measureAndLayoutForTest() } }
    }

    /** The device's network comes up: every registered network callback hears of it. */
    fun online() {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(cm.activeNetwork!!) }
        idle()
    }

    /** With [email]'s login saved, as after an earlier login, Splash logs in by itself and opens the panel list. */
    fun openPanelList(email: String = "demo@example.com", password: String = "demo1234") {
        UserSession.setUser(app, UserLogin(email, StandInServer.md5(password)))
        online()
        launch()
        online()
        waitForActivity(ManageableDevicesActivity::class.java)
    }

    /** The panel list's row text of the panel [name] (alone, or after its account), or null. */
    fun panelRow(name: String) = texts().firstOrNull { it == name || it.endsWith("| $name") }

    fun waitForPanelRow(name: String) = waitFor("the row of $name") { panelRow(name) != null }

    /** Follows the activity the app started last, if any; returns its class name. */
    fun followStarted(): String? {
        val started = shadowOf(app).nextStartedActivity ?: return null
        launch(started)
        return started.component?.className
    }

    /** Waits until the app starts an activity of [cls] and opens it. */
    fun waitForActivity(cls: Class<out Activity>, timeoutMs: Long = 15000): Activity {
        waitFor("${cls.simpleName} to start", timeoutMs) {
            var found = false
            while (!found) {
                val started = shadowOf(app).nextStartedActivity ?: break
                if (started.component?.className == cls.name) {
                    launch(started)
                    found = true
                }
            }
            found || activity?.javaClass == cls
        }
        return activity!!
    }

    /** Root views of the current screen: the activity's window and every dialog shown on it (finders search the topmost first). */
    fun roots(): List<View> {
        val a = activity ?: return emptyList()
        val out = mutableListOf(a.window.decorView)
        if (a is FragmentActivity) collectDialogs(a.supportFragmentManager, out)
        return out
    }

    private fun collectDialogs(fm: FragmentManager, out: MutableList<View>) {
        for (f in fm.fragments) {
            if (f is DialogFragment) f.dialog?.window?.decorView?.let { out += it }
            if (f.isAdded) collectDialogs(f.childFragmentManager, out)
        }
    }

    /** Every text the screen shows: visible TextViews and Compose text nodes. */
    fun texts(): List<String> {
        val out = mutableListOf<String>()
        roots().forEach { walk(it) { v ->
            if (v is TextView && v.isShown && v.text.isNotEmpty()) out += v.text.toString()
            if (v is RootForTest) composeNodes(v).forEach { n -> nodeText(n)?.let { out += it } }
        } }
        return out
    }

    fun shows(text: String) = texts().any { it.contains(text) }

    /** Clicks the view or Compose node whose text (or content description) is [text]. */
    fun click(text: String) {
        val view = findView { it is TextView && it.isShown && it.text.toString() == text }
        if (view != null) {
            clickable(view).performClick()
        } else {
            val node = findNode(text, clickable = true) ?: findNode(text)
                ?: throw AssertionError("no \"$text\" on screen: ${texts()}")
            clickNode(node)
        }
        idle()
    }

    /** The shown view with [id] on the current screen (activity or dialog). */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> view(id: Int): T =
        (findView { it.id == id && it.isShown } ?: throw AssertionError("no view $id on screen")) as T

    /** Taps the [index]-th Compose checkbox or switch on screen. */
    fun toggle(index: Int = 0) {
        val nodes = mutableListOf<SemanticsNode>()
        roots().forEach { walk(it) { v ->
            if (v is RootForTest) nodes += composeNodes(v).filter { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }
        } }
        val node = nodes.getOrNull(index) ?: throw AssertionError("no toggle #$index on screen: ${texts()}")
        clickNode(node)
        idle()
    }

    fun clickId(id: Int) {
        val view = findView { it.id == id && it.isShown } ?: throw AssertionError("no view $id on screen")
        view.performClick()
        idle()
    }

    /** Types into the Compose text field labelled [label] (or the EditText with that hint). */
    fun type(label: String, value: String) {
        val edit = findView { it is EditText && it.isShown && (it.hint?.toString() == label) } as EditText?
        if (edit != null) {
            edit.setText(value)
        } else {
            val node = findNode(label, editable = true) ?: throw AssertionError("no field \"$label\": ${texts()}")
            node.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        }
        idle()
    }

    /** The visible items of the activity's options (⋮) menu, sub-menus included, as the app builds it now. */
    fun menuItems(): List<MenuItem> {
        val a = activity ?: return emptyList()
        val menu = MenuBuilder(a)
        a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu)
        a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu)
        val out = mutableListOf<MenuItem>()
        fun visit(m: Menu) {
            for (i in 0 until m.size()) {
                val item = m.getItem(i)
                if (!item.isVisible) continue
                out += item
                item.subMenu?.let(::visit)
            }
        }
        visit(menu)
        return out
    }

    /** Picks the options-menu item titled [title], as a tap in the ⋮ menu would. */
    fun clickMenu(title: String) {
        val item = menuItems().firstOrNull { it.title?.toString() == title }
            ?: throw AssertionError("no menu item \"$title\": ${menuItems().map { it.title }}")
        activity!!.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item)
        idle()
    }

    /**
     * A Compose dropdown popup polls its position in an endless frame loop that never lets the main looper go
     * idle: infinite animations are cancelled, as the Compose test rule does. [restoreAnimations] undoes it.
     */
    @OptIn(InternalComposeUiApi::class, ExperimentalComposeUiApi::class)
    fun stopInfiniteAnimations() = WindowRecomposerPolicy.setFactory {
        it.createLifecycleAwareWindowRecomposer(object : InfiniteAnimationPolicy {
            override suspend fun <R> onInfiniteOperation(block: suspend () -> R): R =
                throw CancellationException("infinite animation")
        })
    }

    @OptIn(InternalComposeUiApi::class)
    fun restoreAnimations() = WindowRecomposerPolicy.setFactory(WindowRecomposerFactory.LifecycleAware)

    /** Semantics nodes of every window, popups (dropdown menus) included, topmost first. */
    fun allNodes(): List<SemanticsNode> {
        val wmg = Class.forName("android.view.WindowManagerGlobal")
        val global = wmg.getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        val views = (wmg.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<View>).toList()
        val out = mutableListOf<SemanticsNode>()
        views.asReversed().forEach { walk(it) { v -> if (v is RootForTest) out += composeNodes(v) } }
        return out
    }

    /** Taps the Compose node showing [text] in any window (a dropdown menu item, a field's box), topmost first. */
    fun tapNode(text: String) {
        fun shown() = allNodes().firstOrNull { n -> n.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text } == text }
        waitFor("\"$text\"") { shown() != null }
        clickNode(shown()!!)
        idle()
    }

    private fun clickable(v: View): View {
        var cur: View? = v
        while (cur != null && !cur.isClickable) cur = cur.parent as? View
        return cur ?: v
    }

    /** The node itself or its nearest ancestor that reacts to a tap. */
    private fun onClickOf(node: SemanticsNode): SemanticsNode? {
        var cur: SemanticsNode? = node
        while (cur != null && cur.config.getOrNull(SemanticsActions.OnClick) == null) cur = cur.parent
        return cur
    }

    private fun clickNode(node: SemanticsNode) {
        var cur: SemanticsNode? = node
        while (cur != null && cur.config.getOrNull(SemanticsActions.OnClick) == null) cur = cur.parent
        (cur ?: node).config[SemanticsActions.OnClick].action!!.invoke()
    }

    private fun findView(match: (View) -> Boolean): View? {
        var found: View? = null
        roots().asReversed().forEach { walk(it) { v -> if (found == null && match(v)) found = v } }
        return found
    }

    private fun findNode(text: String, editable: Boolean = false, clickable: Boolean = false): SemanticsNode? {
        var found: SemanticsNode? = null
        roots().asReversed().forEach { walk(it) { v ->
            if (v is RootForTest && found == null) {
                found = composeNodes(v).firstOrNull { n ->
                    (!editable || n.config.getOrNull(SemanticsActions.SetText) != null) &&
                        (!clickable || onClickOf(n) != null) &&
                        (nodeText(n) == text || n.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(text) == true ||
                            (editable && n.children.any { nodeText(it) == text }))
                }
            }
        } }
        return found
    }

    private fun nodeText(n: SemanticsNode): String? {
        val parts = n.config.getOrNull(SemanticsProperties.Text)?.map { it.text }.orEmpty() +
            listOfNotNull(n.config.getOrNull(SemanticsProperties.EditableText)?.text)
        return parts.joinToString(" ").ifEmpty { null }
    }

    private fun composeNodes(root: RootForTest): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        fun visit(n: SemanticsNode) { out += n; n.children.forEach(::visit) }
        visit(root.semanticsOwner.unmergedRootSemanticsNode)
        return out
    }

    private fun walk(v: View, each: (View) -> Unit) {
        each(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i), each)
    }

    companion object {
        /** The stand-in servers, started once per test JVM and reset by each test. */
        fun server() {
            StandInServer.start()
            StandInServer.reset()
        }
    }
}
