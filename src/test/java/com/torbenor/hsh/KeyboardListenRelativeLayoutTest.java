/*
 * Checks the static rule that tells from an old and a new layout size whether the soft keyboard
 * opened or closed, with 0 meaning neither.
 */
package com.torbenor.hsh;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KeyboardListenRelativeLayoutTest {

	@Test
	public void aLargeHeightChangeAtTheSameWidthIsTheKeyboard() {
		// From 480x800 to 480x400 the height halves at the same width, which counts as showing;
		// the reverse counts as hiding.
		assertEquals(KeyboardListenRelativeLayout.KEYBOARD_STATE_SHOW, KeyboardListenRelativeLayout.keyboardState(480, 800, 480, 400));
		assertEquals(KeyboardListenRelativeLayout.KEYBOARD_STATE_HIDE, KeyboardListenRelativeLayout.keyboardState(480, 400, 480, 800));
		// the first layout, a rotation and a small change are no keyboard
		assertEquals(0, KeyboardListenRelativeLayout.keyboardState(0, 0, 480, 800));
		assertEquals(0, KeyboardListenRelativeLayout.keyboardState(480, 800, 800, 480));
		assertEquals(0, KeyboardListenRelativeLayout.keyboardState(480, 800, 480, 760));
	}
}
