package net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.util.ByteSource;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Constructor;

import org.junit.Test;

public class ScriptVmTest {

    // a SNAKE_SSE 1.1 file: one _Main function at pc 0; each code row is {opcode, type, value, type, value, ...}
    private static ByteSource script(int globals, String[] strings, String[] natives, int[][] code) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF("SNAKE_SSE");
        out.writeByte(1);
        out.writeByte(1);
        out.writeInt(0);
        out.writeByte(0);
        out.writeInt(globals);
        out.writeByte(1);
        out.writeInt(0);
        out.writeInt(code.length);
        for (int i = 0; i < code.length; i++) {
            out.writeByte(code[i][0]);
            out.writeByte(code[i].length / 2);
            for (int j = 1; j < code[i].length; j += 2) {
                out.writeByte(code[i][j]);
                out.writeInt(code[i][j + 1]);
            }
        }
        out.writeShort(strings.length);
        for (int i = 0; i < strings.length; i++) {
            out.writeUTF(strings[i]);
        }
        out.writeShort(1);
        out.writeInt(0);
        out.writeByte(0);
        out.writeInt(0);
        out.writeShort(0);
        out.writeShort(natives.length);
        for (int i = 0; i < natives.length; i++) {
            out.writeUTF(natives[i]);
        }
        return source(bytes.toByteArray());
    }

    private static ByteSource source(byte[] data) throws Exception {
        Constructor c = ByteSource.class.getDeclaredConstructor(new Class[] { String.class, byte[].class });
        c.setAccessible(true);
        return (ByteSource) c.newInstance(new Object[] { "test.sse", data });
    }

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
        ScriptVm vm = new ScriptVm();
        vm.init();
        new ScriptCommandHandler(vm);
        int pid = vm.loadScript(script(1, new String[] { "done" }, new String[] { "PUTSTACK#1", "PRINTLN#1" }, PUT_42));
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
        assertEquals(-1, vm.loadScript(source(new byte[0])));
        assertEquals(0, vm.loadScript(script(1, new String[] { "done" }, new String[] { "PUTSTACK#1", "PRINTLN#1" }, PUT_42)));
    }
}
