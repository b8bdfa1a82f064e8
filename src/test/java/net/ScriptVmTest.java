/*
 * Builds small SNAKE_SSE scripts in memory and loads them into a ScriptVm with a
 * ScriptCommandHandler. The tests then check which codes reach PacketBuilder through the PUTSTACK
 * native. Each VM test loads one or more scripts, gives a thread a time slice of 5, calls run(-1)
 * and drains the collected codes. Further cases cover a thread pausing itself, string and integer
 * concatenation, memory and script handles, and a call from Java after an asynchronous call. A
 * last test runs two CellGroups through the shared PacketQueue. The handler table is static, so it
 * is reset before each test.
 */
package net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.util.ByteSource;
import app.util.MediaFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import game.GameCanvas;
import game.PlayerData;
import game.ui.CellGroup;
import game.ui.Tile;

import org.junit.Before;
import org.junit.Test;

public class ScriptVmTest {

    // a SNAKE_SSE 1.1 file: one _Main function at pc 0; each code row is {opcode, type, value, type, value, ...}
    private static ByteSource script(int globals, String[] strings, String[] natives, int[][] code) throws Exception {
        // The single function triple {0, 0, 0} places _Main at pc 0 with no parameters and no
        // locals.
        return script(globals, strings, natives, code, new int[] { 0, 0, 0 });
    }

    // functions are {pc, parameters, locals} triples, function 0 being _Main
    private static ByteSource script(int globals, String[] strings, String[] natives, int[][] code, int[] functions) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The header holds the magic as a modified-UTF string, version bytes 1 and 1, fixed zero
        // and one fields, and the global count.
        out.writeUTF("SNAKE_SSE");
        out.writeByte(1);
        out.writeByte(1);
        out.writeInt(0);
        out.writeByte(0);
        out.writeInt(globals);
        out.writeByte(1);
        out.writeInt(0);
        // Each row is written as its opcode, an operand count of the row length halved (rounding
        // down, so a lone opcode gives 0), then each pair as a type byte and a value int; {0, 3,
        // 0, 0, 40} becomes 0, 2, (3, 0), (0, 40).
        out.writeInt(code.length);
        for (int i = 0; i < code.length; i++) {
            out.writeByte(code[i][0]);
            out.writeByte(code[i].length / 2);
            for (int j = 1; j < code[i].length; j += 2) {
                out.writeByte(code[i][j]);
                out.writeInt(code[i][j + 1]);
            }
        }
        // Strings are indexed from 0 by type-2 operands, as in push "done" in PUT_42.
        out.writeShort(strings.length);
        for (int i = 0; i < strings.length; i++) {
            out.writeUTF(strings[i]);
        }
        // The function array holds three ints per function, so its length over 3 is the count;
        // each is written as pc int, parameter byte, locals int.
        out.writeShort(functions.length / 3);
        for (int i = 0; i < functions.length; i += 3) {
            out.writeInt(functions[i]);
            out.writeByte(functions[i + 1]);
            out.writeInt(functions[i + 2]);
        }
        // An empty section is written as a zero count, and the native names follow; a native's
        // index in this list is the operand of opcode 30.
        out.writeShort(0);
        out.writeShort(natives.length);
        for (int i = 0; i < natives.length; i++) {
            out.writeUTF(natives[i]);
        }
        return source(bytes.toByteArray());
    }

    private static ByteSource source(byte[] data) throws Exception {
        // ByteSource's (String, byte[]) constructor is reached by reflection, and the data is
        // named test.sse.
        Constructor c = ByteSource.class.getDeclaredConstructor(new Class[] { String.class, byte[].class });
        c.setAccessible(true);
        return (ByteSource) c.newInstance(new Object[] { "test.sse", data });
    }

    /**
     * g0 becomes 40 and then 42; native 0 (PUTSTACK#1) sends it, and native 1 only prints, so 42
     * is the one drained code.
     */
    private static final int[][] PUT_42 = {
        { 0, 3, 0, 0, 40 },  // mov g0, 40
        { 1, 3, 0, 0, 2 },   // add g0, 2
        { 26, 3, 0 },        // push g0
        { 30, 0, 0 },        // putStack(g0)
        { 26, 2, 0 },        // push "done"
        { 30, 0, 1 },        // println("done")
        { 32 } };            // end

    @Test
    public void runsAScriptWhoseNativeCallReachesThePacketBuilder() throws Exception {
        // Setup order: init, then the handler built on this VM, then the load, the same order vm()
        // uses.
        ScriptVm vm = new ScriptVm();
        vm.init();
        new ScriptCommandHandler(vm);
        int pid = vm.loadScript(script(1, new String[] { "done" }, new String[] { "PUTSTACK#1", "PRINTLN#1" }, PUT_42));
        // The script is released only after run(-1) returns, and the codes are drained after that.
        vm.setTimeSlice(pid, 5);
        vm.run(-1);
        vm.releaseScript(pid);
        assertArrayEquals(new int[] { 42 }, PacketBuilder.getInstance().drainCodes());
    }

    @Test
    public void refusesAnEmptyScriptAndStillLoadsTheNextOne() throws Exception {
        ScriptVm vm = new ScriptVm();
        vm.init();
        new ScriptCommandHandler(vm);
        // The empty array is refused with -1, yet the next load still gets pid 0, so the failed
        // load took no slot.
        assertEquals(-1, vm.loadScript(source(new byte[0])));
        assertEquals(0, vm.loadScript(script(1, new String[] { "done" }, new String[] { "PUTSTACK#1", "PRINTLN#1" }, PUT_42)));
    }

    // the handler table is static: each VM gets its own handler first in it
    @Before
    public void freshHandlers() {
        // Cleared so that each vm() call adds its handler to an empty table.
        ScriptVm.libs = null;
    }

    private static ScriptVm vm() {
        ScriptVm vm = new ScriptVm();
        vm.init();
        new ScriptCommandHandler(vm);
        return vm;
    }

    private static final String[] NATIVES = { "PUTSTACK#1" };

    /**
     * The timeout fails the test instead of hanging if the paused thread never resumes and run(-1)
     * does not return.
     */
    @Test(timeout = 10000)
    public void aThreadPausedThroughItsOwnHandleResumesWithinARunToTheEnd() throws Exception {
        ScriptVm vm = vm();
        vm.setTimeSlice(vm.loadScript(script(0, new String[0], NATIVES, new int[][] {
            { 31, 0, 0xfff2ffff, 0, 2 }, // pause(self, 2 ticks)
            { 26, 0, 1 }, { 30, 0, 0 },  // putStack(1)
            { 37, 0, 0xfff2ffff },       // stop(self)
            { 26, 0, 2 }, { 30, 0, 0 },  // putStack(2)
            { 32 } })), 5);
        // Only 1 is drained: the pause ends within this run, and stop(self) then ends the thread
        // before putStack(2).
        vm.run(-1);
        assertArrayEquals(new int[] { 1 }, PacketBuilder.getInstance().drainCodes());
    }

    @Test
    public void concatenatesAStringWithAnInteger() throws Exception {
        ScriptVm vm = vm();
        // Strings 1 and 3 are the expected results for the two jumps; either mismatch reaches
        // putStack(0) at row 9, so 1 shows both orders matched, string then int and int then
        // string.
        vm.setTimeSlice(vm.loadScript(script(2, new String[] { "ab", "ab7", "cd", "5cd" }, NATIVES, new int[][] {
            { 0, 3, 0, 2, 0 },          // g0 = "ab"
            { 16, 3, 0, 0, 7 },         // g0 = g0 .. 7
            { 0, 3, 1, 0, 5 },          // g1 = 5
            { 16, 3, 1, 2, 2 },         // g1 = g1 .. "cd"
            { 21, 3, 0, 2, 1, 0, 9 },   // if g0 != "ab7" goto 9
            { 21, 3, 1, 2, 3, 0, 9 },   // if g1 != "5cd" goto 9
            { 26, 0, 1 }, { 30, 0, 0 }, // putStack(1)
            { 32 },
            { 26, 0, 0 }, { 30, 0, 0 }, // putStack(0)
            { 32 } })), 5);
        vm.run(-1);
        assertArrayEquals(new int[] { 1 }, PacketBuilder.getInstance().drainCodes());
    }

    @Test
    public void aSecondThreadGetsTheMemoryHandleItAllocates() throws Exception {
        ScriptVm vm = vm();
        // A script that only ends is loaded first, so the tested script runs as the second thread.
        vm.loadScript(script(0, new String[0], NATIVES, new int[][] { { 32 } }));
        vm.setTimeSlice(vm.loadScript(script(0, new String[0], NATIVES, new int[][] {
            { 48, 0, 2 },               // create the shared area, two blocks
            { 42, 0, 3 },               // allocate three ints
            { 26, 8, 0 }, { 30, 0, 0 }, // putStack(returned handle)
            { 32 } })), 5);
        vm.run(-1);
        // The type-8 operand pushes the value the allocation returned; for this second thread that
        // handle is expected to be 0xfff10000.
        assertArrayEquals(new int[] { 0xfff10000 }, PacketBuilder.getInstance().drainCodes());
    }

    @Test
    public void aSecondThreadLoadsAScriptAndGoesOnWithItsHandle() throws Exception {
        ScriptVm vm = vm();
        Field player = GameCanvas.class.getDeclaredField("player"); // the game's VM, which runs the loaded script
        player.setAccessible(true);
        // The field is static, so it is set with a null target.
        player.set(null, vm);
        MediaFactory.setEnabled(true);
        PlayerData.markRecorded(1101); // /r29/11.sse then ends at once
        vm.loadScript(script(0, new String[0], NATIVES, new int[][] { { 32 } }));
        vm.setTimeSlice(vm.loadScript(script(0, new String[0], NATIVES, new int[][] {
            { 34, 0, 11 },              // load script 11
            { 26, 8, 0 }, { 30, 0, 0 }, // putStack(returned handle)
            { 32 } })), 5);
        vm.run(-1);
        assertArrayEquals(new int[] { 0xfff2000b }, PacketBuilder.getInstance().drainCodes());
    }

    @Test
    public void aCallFromJavaAfterAnAsynchronousCallPushesNoArguments() throws Exception {
        ScriptVm vm = vm();
        // The callee has three functions at pcs 0, 4 and 7; function 1 takes one parameter and
        // reads it at offset -2.
        int callee = vm.loadScript(script(0, new String[0], NATIVES, new int[][] {
            { 32 },                     // end; a later start goes on below
            { 26, 0, 3 }, { 30, 0, 0 }, // putStack(3)
            { 32 },
            { 26, 3, -2 }, { 30, 0, 0 }, { 29 }, // function 1(p): putStack(p)
            { 29 } },                   // function 2()
            new int[] { 0, 0, 0, 4, 1, 0, 7, 0, 0 }));
        vm.setTimeSlice(callee, 5);
        // The caller pushes 7, the argument count 1, function index 1 and the callee's handle
        // (0xfff20000 | pid), then invokes; its own function 1 sits at pc 6.
        vm.setTimeSlice(vm.loadScript(script(0, new String[0], NATIVES, new int[][] {
            { 26, 0, 7 }, { 26, 0, 1 }, { 26, 0, 1 }, { 26, 0, 0xfff20000 | callee }, // 7, one argument, function 1, callee
            { 28, 0, 1 },               // invoke(...)
            { 32 },
            { 40 }, { 29 } },           // function 1: the asynchronous call
            new int[] { 0, 0, 0, 6, 0, 0 })), 5);
        vm.run(-1);
        // The first run prints 7 through callee function 1. callFunction then starts function 2,
        // which has no parameters, and the second run carries the callee on past its first end to
        // print 3, giving {7, 3}.
        vm.callFunction(callee, 2);
        vm.setTimeSlice(callee, 5);
        vm.run(-1);
        assertArrayEquals(new int[] { 7, 3 }, PacketBuilder.getInstance().drainCodes());
    }

    @Test
    public void visibleTilesOfTwoQueuedGroupsEachRunOnce() {
        PacketQueue queue = PacketQueue.getInstance();
        // The queue is a shared singleton, so it is cleared before groups are added.
        queue.clear();
        CellGroup[] groups = new CellGroup[2];
        for (int g = 0; g < 2; g++) {
            // Two groups of two visible tiles of kind 604 carry data 0, 1 and 10, 11 from g * 10 +
            // i, with mode 1 on the first tile and -1 on the second.
            groups[g] = new CellGroup(2);
            for (int i = 0; i < 2; i++) {
                Tile t = new Tile(604); // the story screen's page index: done at once
                t.data = new int[] { g * 10 + i };
                t.visible = true;
                t.mode = (short) (i == 0 ? 1 : -1);
                groups[g].setCell(i, t);
            }
            queue.addTask(groups[g]);
        }
        assertTrue(queue.processAll());
        assertTrue(groups[0].isComplete() && groups[1].isComplete());
    }
}
