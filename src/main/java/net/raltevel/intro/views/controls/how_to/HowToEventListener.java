/*
 * Callback for a finger lifting off a HowTo overlay; NONE does nothing and is HowToBuilder's
 * default, so an overlay from the builder has a listener to call even when none is set.
 */
package net.raltevel.intro.views.controls.how_to;

public interface HowToEventListener {
    HowToEventListener NONE = new HowToEventListener() {
        @Override
        public void onHowToTouchUp(HowTo howTo) {
        }
    };

    void onHowToTouchUp(HowTo howTo);
}
