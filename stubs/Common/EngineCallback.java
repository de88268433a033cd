/* Stand-in for the game engine's (Unity) call into the game's scripts, which is not rebuilt: it keeps every
   call it got, in order, in RECEIVED (module, func, value) and prints it. */
package Common;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EngineCallback {

    public static final List<String[]> RECEIVED = new CopyOnWriteArrayList<>();

    public static void Do(String module, String func, String value) {
        RECEIVED.add(new String[]{module, func, value});
        System.out.println("EngineCallback.Do(" + module + ", " + func + ", " + value + ")");
    }
}
