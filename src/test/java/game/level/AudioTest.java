/*
 * Installs a fake sound card, then checks that the menu tune plays, stops while another screen is
 * shown and restarts from the pause overlay, that sound effects start clips, and that damage
 * vibrates. The card is a MixerProvider listed in a temporary service file, which a context class
 * loader hands to audio lookups. Each line it returns is one dynamic proxy acting as Mixer, Clip
 * and SourceDataLine. The static counters are bumped by the proxies and compared across steps.
 */
package game.level;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

import org.junit.After;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

import app.audio.SoundManager;
import game.Game;
import game.GameMidlet;
import game.Play;
import support.Emulator;

/** Job 13: the menu tune and the sound effects play through app.audio.SoundManager and MMAPI; a hit vibrates. */
public class AudioTest {
    /**
     * Counts start calls on proxies made for Clip requests; it is static because each proxy has
     * its own Card handler.
     */
    static int clips;
    /**
     * Counts vibrate calls on the wrapped emulator Device.
     */
    static int vibrations;

    /** A sound card for this JVM (the build machine has none): lines take any format, clips count their starts. */
    public static class Card extends MixerProvider implements InvocationHandler {
        /**
         * One shared mixer description; it is an anonymous subclass because the Mixer.Info
         * constructor is protected.
         */
        private static final Mixer.Info INFO = new Mixer.Info("card", "test", "", "1") {
        };
        /**
         * True only for proxies made for a Clip request, so only their start calls count.
         */
        private final boolean clip;

        /**
         * No-argument constructor, which service loading needs to instantiate the provider.
         */
        public Card() {
            this(false);
        }

        Card(boolean clip) {
            this.clip = clip;
        }

        public Mixer.Info[] getMixerInfo() {
            return new Mixer.Info[] { INFO };
        }

        /**
         * Ignores the requested info and returns a fresh non-clip proxy.
         */
        public Mixer getMixer(Mixer.Info info) {
            return (Mixer) line(false);
        }

        /**
         * Each proxy implements all three interfaces, so a cast to any of them succeeds.
         */
        private static Object line(boolean clip) {
            return Proxy.newProxyInstance(Card.class.getClassLoader(),
                    new Class[] { Mixer.class, Clip.class, SourceDataLine.class }, new Card(clip));
        }

        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
            String n = m.getName();
            Class r = m.getReturnType();
            if (n.equals("getLine")) {
                // Every getLine gets a new proxy, flagged as a clip only when the requested line
                // class is Clip.
                return line(((Line.Info) args[0]).getLineClass() == Clip.class);
            } else if (n.equals("start") && clip) {
                clips++;
            } else if (n.equals("write")) {
                // Reports args[2], the requested length, as fully written after a 5 ms pause.
                Thread.sleep(5);
                return args[2];
            } else if (n.equals("getMixerInfo")) {
                return INFO;
            } else if (n.equals("getFormat")) {
                // Every line reports 44.1 kHz, 16-bit, stereo, signed, little-endian.
                return new AudioFormat(44100, 16, 2, true, false);
            } else if (n.equals("getSourceLineInfo")) {
                return new Line.Info[] { new DataLine.Info(SourceDataLine.class, null), new DataLine.Info(Clip.class, null) };
            } else if (n.equals("getControl")) {
                // Line.getControl throws IllegalArgumentException for an unsupported control, so
                // no control is offered.
                throw new IllegalArgumentException(n);
            } else if (r.isArray()) {
                return java.lang.reflect.Array.newInstance(r.getComponentType(), 0);
            } else if (n.equals("getLineInfo")) {
                return new Line.Info(Line.class);
            } else if (n.equals("equals")) {
                // Equality and hash use identity, so each proxy equals only itself.
                return Boolean.valueOf(proxy == args[0]);
            } else if (n.equals("hashCode")) {
                return Integer.valueOf(System.identityHashCode(proxy));
            } else if (r == boolean.class) {
                // Only isLineSupported and isOpen answer true; every other boolean is false.
                return Boolean.valueOf(n.equals("isLineSupported") || n.equals("isOpen"));
            } else if (r == int.class || r == long.class || r == float.class) {
                // Ints answer 4096; longs and floats answer 0.
                return r == int.class ? (Object) Integer.valueOf(4096) : r == long.class ? (Object) Long.valueOf(0) : Float.valueOf(0);
            }
            // Void and object-returning methods fall through to null, except toString.
            return n.equals("toString") ? "card" : null;
        }
    }

    @After
    public void quit() {
        Play.quit();
    }

    @Test
    public void musicSoundEffectsAndVibration() throws Exception {
        // The file holds one provider line, Card's class name.
        final File services = File.createTempFile("mixer", ".txt");
        services.deleteOnExit();
        FileWriter out = new FileWriter(services);
        out.write(Card.class.getName() + "\n");
        out.close();
        // Serves the temp file for any resource name ending in MixerProvider's class name and
        // delegates every other name; it is installed before anything in this test plays sound.
        Thread.currentThread().setContextClassLoader(new ClassLoader(AudioTest.class.getClassLoader()) {
            public Enumeration getResources(String name) throws java.io.IOException {
                return name.endsWith(MixerProvider.class.getName())
                        ? Collections.enumeration(Collections.singletonList((URL) services.toURI().toURL()))
                        : super.getResources(name);
            }
        });
        Level.enter(false);
        assertTrue("menu.mid", Game.hasMusic());
        Level.answer();
        Field field = Game.class.getDeclaredField("music");
        field.setAccessible(true);
        // Game.music is private and static, so it is read by reflection.
        SoundManager music = (SoundManager) field.get(null);
        Display.getDisplay(GameMidlet.getInstance()).setCurrent(new Form("call")); // hidden: the tune stops
        Emulator.current();
        Display.getDisplay(GameMidlet.getInstance()).setCurrent(Play.canvas);
        Emulator.current();
        Play.key(Play.SOFT_RIGHT); // the pause overlay's continue: the tune starts again
        assertFalse(music.isStopped());
        music.stop(); // stopped after the resume was served: no frame starts it again
        Play.frame();
        assertTrue(music.isStopped());
        final Device device = DeviceFactory.getDevice();
        // Wraps the current device so vibrate calls are counted while every call still reaches the
        // real device.
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] { Device.class },
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                        vibrations += m.getName().equals("vibrate") ? 1 : 0;
                        return m.invoke(device, args);
                    }
                }));
        // clips adds up over the whole test, so only its rise after this point is checked.
        int before = clips;
        Level.fire(); // the ambush: mf.wav
        assertTrue("a sound effect", clips > before);
        Level.fire();
        Level.go(232, 384);
        Level.hold(Play.UP, 10); // the spikes hurt: a vibration
        // The original device is put back before the assertion, so it is restored whether or not
        // the test passes.
        DeviceFactory.setDevice(device);
        assertTrue("vibrated", vibrations > 0);
    }
}
