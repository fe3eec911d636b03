package animation

import com.prinodex.venu.R

/**
 * Custom Tab transitions: the tab slides in from the right and back out to the right.
 */
object TabAnimations {
    val enterAnim = R.anim.tab_slide_in_right
    val exitAnim = R.anim.tab_slide_out_left
    val returnEnterAnim = R.anim.tab_slide_in_left
    val returnExitAnim = R.anim.tab_slide_out_right
}
