import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** Runs one MIDlet inside the test JVM under MicroEmulator, with no window. */
class Emulator {
  static final Vector requestedUrls = new Vector();
  static MIDlet midlet;

  static void start(String midletClass, int width, int height) {
    start(midletClass, width, height, null);
  }

  /** Starts a MIDlet on the record stores that the last start left, as a later start finds them. */
  static void restart(String midletClass, int width, int height) {
    start(midletClass, width, height, MIDletBridge.getRecordStoreManager());
  }

  private static void start(String midletClass, int width, int height, RecordStoreManager stores) {
    EmulatorContext context = new EmulatorContext() {
      DisplayComponent displayComponent = new NoUiDisplayComponent();
      InputMethod inputMethod = new J2SEInputMethod();
      DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
      FontManager fontManager = new J2SEFontManager();

      public DisplayComponent getDisplayComponent() { return displayComponent; }
      public InputMethod getDeviceInputMethod() { return inputMethod; }
      public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
      public FontManager getDeviceFontManager() { return fontManager; }
      public InputStream getResourceAsStream(String name) { return Emulator.class.getResourceAsStream(name); }
      public boolean platformRequest(String url) { requestedUrls.addElement(url); return false; }
    };
    Common common = new Common(context);
    common.initParams(new ArrayList(Arrays.asList("--rms", "memory", "--resizableDevice", "" + width, "" + height,
        midletClass)), new DeviceEntry("Default device", null,
        "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
    if (stores != null) common.setRecordStoreManager(stores);
    common.initMIDlet(true);
    midlet = MIDletBridge.getCurrentMIDlet();
  }

  /** Presses and releases a key, then waits until the event has been handled. */
  static void press(int code) {
    MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
    try {
      MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
    } catch (NullPointerException e) {
      return; // the key ended the MIDlet: nothing is left to release it to
    }
    settle();
  }

  static void hold(int code) {
    MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
    settle();
  }

  static void release(int code) {
    MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
    settle();
  }

  static void settle() {
    final Object done = new Object();
    synchronized (done) {
      Display.getDisplay(midlet).callSerially(new Runnable() {
        public void run() {
          synchronized (done) { done.notify(); }
        }
      });
      try { done.wait(5000); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }
  }

  /** Whether the MIDlet has asked to be destroyed. */
  static boolean quit() {
    return MIDletBridge.getCurrentMIDlet() != midlet;
  }

  /** A game class as the emulator loaded it (the game's statics live there). */
  static Class game(String name) {
    try {
      return midlet.getClass().getClassLoader().loadClass(name);
    } catch (ClassNotFoundException e) {
      throw new RuntimeException(e);
    }
  }

  private static Field field(Class c, String name) throws NoSuchFieldException {
    for (; c != null; c = c.getSuperclass()) {
      try {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
      } catch (NoSuchFieldException e) {
      }
    }
    throw new NoSuchFieldException(name);
  }

  /** Reads a dotted path of fields, starting from a game class's statics: get("A", "b.c"). */
  static Object get(String className, String path) {
    return get(game(className), path);
  }

  /** Reads a dotted path of fields from an object, or from a class's statics. */
  static Object get(Object from, String path) {
    try {
      for (String name : path.split("\\.")) {
        Class c = from instanceof Class ? (Class) from : from.getClass();
        from = field(c, name).get(from instanceof Class ? null : from);
      }
      return from;
    } catch (Exception e) {
      throw new RuntimeException(path, e);
    }
  }

  static int getInt(String className, String path) {
    return ((Number) get(className, path)).intValue();
  }

  static void set(String className, String path, Object value) {
    int dot = path.lastIndexOf('.');
    Object owner = dot < 0 ? game(className) : get(className, path.substring(0, dot));
    try {
      field(owner instanceof Class ? (Class) owner : owner.getClass(), path.substring(dot + 1))
          .set(owner instanceof Class ? null : owner, value);
    } catch (Exception e) {
      throw new RuntimeException(path, e);
    }
  }

  static void set(Object owner, String name, Object value) {
    try {
      field(owner.getClass(), name).set(owner, value);
    } catch (Exception e) {
      throw new RuntimeException(name, e);
    }
  }

  /** Calls a method by name and argument count on an object, or a static one on a class. */
  static Object call(Object on, String name, Object... args) {
    Class c = on instanceof Class ? (Class) on : on.getClass();
    for (; c != null; c = c.getSuperclass()) {
      for (Method m : c.getDeclaredMethods()) {
        if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
          m.setAccessible(true);
          try {
            return m.invoke(on instanceof Class ? null : on, args);
          } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
          } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
          }
        }
      }
    }
    throw new RuntimeException("no method " + name);
  }

  /** Waits until the static int field reaches the value. */
  static void waitForState(String className, String path, int value, long millis) {
    waitFor(className + "." + path + " == " + value, millis, () -> getInt(className, path) == value);
  }

  interface Condition { boolean holds(); }

  /** Waits up to the given time for the condition; fails with the message if it never holds. */
  static void waitFor(String what, long millis, Condition c) {
    long end = System.currentTimeMillis() + millis;
    while (!c.holds()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
      try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }
  }
}
