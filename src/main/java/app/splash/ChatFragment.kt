package app.splash

/** A chat; a back press steps back inside chatView first. */
class ChatFragment : ScreenFragment(3) {
    var chatView: ChatView? = ChatView()
    var isRootScreen = true

    /** The chat's own screens, newest last. */
    class ChatView {
        val screens = ArrayList<String>()

        fun onBackPressed() {
            screens.removeLastOrNull()
        }
    }
}
