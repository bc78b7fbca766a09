/*
 * Checks three view and media helpers in isolation. mView must stroke its path in its own colour
 * even when given a paint of its own. AnimationHelper.toSmall must return one shared animation.
 * GameSound must keep one player that loops until it is stopped or replaced by a sound that plays
 * once.
 */
package com.ZENVERA.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.MediaPlayer;
import android.os.Looper;

import com.ZENVERA.R;
import com.ZENVERA.animation.AnimationHelper;
import com.ZENVERA.sound.GameSound;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void lineIsStrokedInItsColourEvenWithAPaintOfItsOwn() {
		Path path = new Path();
		path.moveTo(10, 50);
		path.lineTo(90, 50);
		mView line = new mView(RuntimeEnvironment.getApplication(), Color.RED, path);
		// The paint sets width 9 and stroke style but leaves the default colour, so a red pixel on
		// the line shows mView applies its own colour to a supplied paint.
		Paint paint = new Paint();	// as IrouteABPage: width and style, no colour
		paint.setStrokeWidth(9);
		paint.setStyle(Paint.Style.STROKE);
		line.setmPaint(paint);
		Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		line.draw(new Canvas(bitmap));
		assertEquals(Color.RED, bitmap.getPixel(50, 50));
		// (50, 70) is 20 pixels below the line, beyond its 4.5 half-width, so it stays fully
		// transparent.
		assertEquals(0, bitmap.getPixel(50, 70));
	}

	@Test
	public void heartBeatIsOneSharedAnimation() {
		// The duration is changed on one call's result and read back on another; together with
		// assertSame this shows one instance is returned.
		AnimationHelper.toSmall().setDuration(400);
		assertSame(AnimationHelper.toSmall(), AnimationHelper.toSmall());
		assertEquals(400, AnimationHelper.toSmall().getDuration());
	}

	@Test
	public void loopPlaysUntilStoppedAndOnePlaysOnce() {
		GameSound.StopBG();	// nothing plays: no harm
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Every source reports a length of 1000 ms, and the create listener collects each player's
		// shadow in creation order.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(shadow));
		GameSound.PlayLoopBG(RuntimeEnvironment.getApplication(), R.raw.alert_two);
		// After 3 seconds, three times the sound's length, the looping player must still be
		// STARTED.
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		// Starting a one-shot sound must end the looping player and start a second player.
		GameSound.PlayBG(RuntimeEnvironment.getApplication(), R.raw.alert_six);
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
		// Two more seconds, past its 1000 ms length, and the one-shot player has reached END by
		// itself.
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
		GameSound.StopBG();
	}
}
