/*
 * Runs up to five loaded bytecode scripts as cooperatively scheduled threads. Each thread has its
 * own code, string table, function table, native-name table and int stack, and all threads share
 * the register arrays and one optional block-memory table. loadScript parses a stream with
 * readHeader, readBytecode and readTables, then builds the main frame with startScript. run
 * switches between running threads round-robin and calls executeOp, which decodes operands through
 * loadOperand, storeOperand and resolveSlot and passes natives to the static handler list. init
 * must come first because it allocates every per-thread array.
 */
package net;

import app.util.ByteSource;

import game.GameCanvas;

import java.io.DataInputStream;

public final class ScriptVm {
    // bit 1: yield the current thread, bit 2: inside a synchronous call
    private byte flags = 0;
    /**
     * Table of int blocks indexed by the low half of a memory handle. It stays null until opcode
     * 48 creates it, and every thread of this VM shares it.
     */
    private int[][] memory = null;
    // parameter count followed by (type, value) pairs for an asynchronous call
    private int[] callArgs = new int[21];
    /**
     * Per-thread string constants. String operands hold an index into this table, and the
     * concatenation opcodes overwrite entries in place.
     */
    private String[][] strings;
    /**
     * Per-thread function table with three ints per function: entry pc, parameter count and
     * local-variable count.
     */
    private int[][] funcTable;
    /**
     * Per-thread native method names of the form name#count, indexed by opcode 30.
     */
    private String[][] nativeNames;
    /**
     * Per-thread stack of two-int pairs. Globals sit at the bottom and call frames are built above
     * them.
     */
    private int[][] stacks;
    // (type, value) return register per thread
    private int[] regs;
    // (type, value) pair last popped per thread
    private int[] popped;
    /**
     * Per-thread instructions. Each row is an opcode byte, an operand-count byte, then five bytes
     * per operand: a type byte and a big-endian int.
     */
    private byte[][][] code;
    private int current;
    /**
     * Incremented once per run call, and again inside run while every thread sleeps under an
     * unbounded slice. Pause deadlines are counted in these ticks.
     */
    private int tick;
    /**
     * True when the slot holds a parsed script. loadScript takes the first slot where this is
     * false.
     */
    private boolean[] loaded;
    /**
     * Only threads that are both loaded and running are scheduled. Loading a script leaves this
     * false.
     */
    private boolean[] running;
    /**
     * A paused thread is skipped until tick exceeds its resumeTick, and run then clears the flag.
     */
    private boolean[] paused;
    private boolean[] hasMain;
    /**
     * Tick after which a paused thread may run again. It is set by opcode 31 and reset to 0 by
     * startScript.
     */
    private int[] resumeTick;
    // seven ints per thread: pc, main function, stack top, frame base, globals size, spare, time slice
    private int[] threadState;
    /**
     * Type and value produced by the last loadOperand call. executeOp copies them into locals
     * before loading the next operand.
     */
    private int opType;
    private int opValue;
    /**
     * Call depth on the target thread while callFunction runs its loop. The loop ends when this
     * returns to zero.
     */
    private int pendingCalls;
    /**
     * Native command handlers. The array is static, so every VM instance shares it, and opcode 30
     * asks the handlers in slot order.
     */
    public static ScriptCommandHandler[] libs;

    /**
     * Stores the handler in the first empty of five slots and creates the array on first use. A
     * sixth registration ends the process through fatalError. Registering the same object twice
     * uses two slots.
     */
    public void registerLib(ScriptCommandHandler libObj) {
        if (libs == null) {
            libs = new ScriptCommandHandler[5];
        }

        int slotIndex = -1;
        int i = -1;

        while (++i < 5) {
            if (libs[i] == null) {
                slotIndex = i;
                break;
            }
        }

        if (slotIndex != -1) {
            libs[slotIndex] = libObj;
        } else {
            fatalError(this.current, "libs is overflow, please set more lib space");
        }

    }

    /**
     * Allocates arrays for five slots and resets the scheduler. regs and popped get two ints per
     * thread and threadState gets seven. It must run before loadScript, which indexes loaded
     * directly. Calling it again drops every script without releaseScript.
     */
    public final void init() {
        this.current = 0;
        this.tick = 0;
        this.flags = 0;
        this.regs = new int[10];
        this.popped = new int[10];
        this.code = new byte[5][][];
        this.loaded = new boolean[5];
        this.running = new boolean[5];
        this.paused = new boolean[5];
        this.hasMain = new boolean[5];
        this.resumeTick = new int[5];
        this.threadState = new int[35];
        this.stacks = new int[5][];
        this.strings = new String[5][];
        this.nativeNames = new String[5][];
        this.funcTable = new int[5][];
    }

    /**
     * Returns the slot the script was placed in, or -1 for a null or empty source. The header,
     * bytecode and tables are read in that order. Any exception ends the process through
     * fatalError.
     */
    public final int loadScript(ByteSource bs) {
        if (bs == null) {
            return -1;
        }
        DataInputStream dis = new DataInputStream(bs.openStream());
        boolean found = false;
        int slot = -1;
        int i = -1;

        // Picks the lowest free slot. When all five are loaded, fatalError ends the process.
        while (++i < 5) {
            if (!this.loaded[i]) {
                slot = i;
                found = true;
                break;
            }
        }

        if (!found) {
            fatalError(this.current, "SVM only support five script ");
            return -1;
        }

        try {
            if (dis == null) {
                return -1;
            }

            if (dis.available() == 0) {
                return -1;
            }

            this.readHeader(slot, dis);
            this.readBytecode(slot, dis);
            this.readTables(slot, dis);
        } catch (Exception e) {
            e.printStackTrace();
            fatalError(this.current, e.getMessage());
            return -1;
        }

        // The thread is now loaded and has its main frame, but it is not running. setTimeSlice or
        // scheduleFunction must mark it running before run executes it.
        this.loaded[slot] = true;
        this.startScript(slot);
        return slot;
    }

    /**
     * Reads, in order: a UTF tag, major and minor version bytes that must both be 1, the stack
     * size, one ignored byte, the global count, a main-present flag and the main function index.
     * The values go into stacks, threadState and hasMain for this slot.
     */
    private final void readHeader(int thread, DataInputStream dis) throws Exception {
        String magic = dis.readUTF();
        if (!magic.equals("SNAKE_SSE")) {
            fatalError(this.current, "SVM can not support this file");
        }

        byte major = dis.readByte();
        byte minor = dis.readByte();
        if (major != 1 || minor != 1) {
            fatalError(this.current, "SVM only can support script version is 1.1");
            throw new Exception(
                    new StringBuffer()
                            .append("this script version is ")
                            .append(major)
                            .append(".")
                            .append(minor)
                            .append("\n")
                            .append("SVM only can support script version is 1.1").toString());
        }

        // A declared data size of 0 falls back to a 512-int stack.
        int dataSize = dis.readInt();
        if (dataSize == 0) {
            this.stacks[thread] = new int[512];
        } else {
            this.stacks[thread] = new int[dataSize];
        }

        // This byte is read and discarded so the stream reaches the next field.
        dis.readByte();
        // Default slice of 30 operations before run switches threads. setTimeSlice later replaces
        // it with a value from 10 to 50.
        this.threadState[thread * 7 + 6] = 30;
        // Number of global variables. startScript reserves twice this many ints at the bottom of
        // the stack.
        this.threadState[thread * 7 + 4] = dis.readInt();
        // A script without a main function is rejected, and the stream is closed before the
        // exception is thrown.
        this.hasMain[thread] = dis.readByte() == 1;
        if (!this.hasMain[thread]) {
            dis.close();
            throw new Exception("Err: 此脚本没有可执行的_Main函数");
        }
        // Index into funcTable of the main function. startScript uses it to find the entry pc and
        // the local count.
        this.threadState[thread * 7 + 1] = dis.readInt();
    }

    /**
     * Reads codeCount instructions into a ragged array. An instruction with two operands becomes a
     * 12-byte row: opcode, count, then two 5-byte operands. Bytes are copied as read, with no
     * check of opcode or operand types.
     */
    private final void readBytecode(int thread, DataInputStream dis) throws Exception {
        int codeCount = dis.readInt();
        this.code[thread] = new byte[codeCount][];
        int i = -1;

        while (++i < codeCount) {
            byte cmd = dis.readByte();
            byte operandCount = dis.readByte();
            this.code[thread][i] = new byte[operandCount * 5 + 2];
            this.code[thread][i][0] = cmd;
            this.code[thread][i][1] = operandCount;
            int j = -1;

            while (++j < operandCount) {
                this.code[thread][i][2 + j * 5] = dis.readByte();
                this.code[thread][i][2 + j * 5 + 1] = dis.readByte();
                this.code[thread][i][2 + j * 5 + 2] = dis.readByte();
                this.code[thread][i][2 + j * 5 + 3] = dis.readByte();
                this.code[thread][i][2 + j * 5 + 4] = dis.readByte();
            }
        }

    }

    /**
     * Reads the string constants, then the function table, then a skipped short, then the native
     * names. Each function entry is an int entry pc, a byte parameter count and an int local
     * count. Every count is read as a signed short.
     */
    private final void readTables(int thread, DataInputStream dis) throws Exception {
        short stringCount = dis.readShort();
        this.strings[thread] = new String[stringCount];
        int i = -1;

        while (++i < stringCount) {
            this.strings[thread][i] = dis.readUTF();
        }

        short methodCount = dis.readShort();
        this.funcTable[thread] = new int[methodCount * 3];
        int j = -1;

        while (++j < methodCount) {
            this.funcTable[thread][j * 3] = dis.readInt();
            this.funcTable[thread][j * 3 + 1] = dis.readByte();
            this.funcTable[thread][j * 3 + 2] = dis.readInt();
        }

        // A short is read and discarded between the function table and the native-name table.
        dis.readShort();
        short nameCount = dis.readShort();
        this.nativeNames[thread] = new String[nameCount];
        int k = -1;

        while (++k < nameCount) {
            this.nativeNames[thread][k] = dis.readUTF();
        }

    }

    /**
     * Executes operations for about executionTimeSlice milliseconds of wall-clock time. Each call
     * is one tick for pause deadlines. It returns early when no thread is active, when every
     * active thread sleeps under a timed slice, or when the round-robin search finds nothing
     * loaded and running.
     */
    public final void run(int executionTimeSlice) {
        // a slice of -1 keeps running until no thread is active
        int operationsExecuted = 0;
        long executionStartTime;
        long lastCheckedTime = 0L;
        ++this.tick;
        executionStartTime = System.currentTimeMillis();

        boolean hasActiveThreads;
        short opCount = 0;

        // lastCheckedTime starts at 0, so the first pass always runs. Later passes compare the
        // time sampled just before each operation.
        while (executionTimeSlice == -1 || lastCheckedTime < executionStartTime + executionTimeSlice) {
            hasActiveThreads = false;
            boolean allPaused = true;
            int k = -1;

            while (++k < 5) {
                if (this.loaded[k] && this.running[k]) {
                    hasActiveThreads = true;
                    // allPaused stays true only if every running thread is paused and still inside
                    // its wait. A paused thread whose resumeTick has passed counts as runnable.
                    allPaused &= this.paused[k] && this.tick <= this.resumeTick[k];
                }
            }

            if (!hasActiveThreads) {
                return;
            }

            // every running thread waits for a later tick: a slice of -1 moves on to it, a timed slice ends here
            if (allPaused) {
                if (executionTimeSlice != -1) {
                    return;
                }
                ++this.tick;
            }

            // opCount counts passes spent on the current thread, including passes skipped while it
            // sleeps.
            ++opCount;
            lastCheckedTime = System.currentTimeMillis();
            int initialThread;
            // The current thread keeps control until it has used more operations than its slice,
            // stops running, or yields with opcode 33. The search then starts at the next slot and
            // checks the original thread last, so that thread is picked again only when no other
            // one is loaded and running.
            if (opCount > this.threadState[this.current * 7 + 6] || !this.running[this.current]
                    || (this.flags & 1) != 0) {
                opCount = 0;
                initialThread = this.current;
                boolean found = false;

                do {
                    ++this.current;
                    if (this.current >= 5) {
                        this.current = 0;
                    }

                    if (this.loaded[this.current] && this.running[this.current]) {
                        found = true;
                        break;
                    }
                } while (this.current != initialThread);

                if (!found) {
                    return;
                }
            }

            // A sleeping thread still uses up opCount without executing anything, so the slice
            // check soon hands control to another thread.
            if (this.paused[this.current]) {
                if (this.tick <= this.resumeTick[this.current]) {
                    continue;
                }

                this.paused[this.current] = false;
            }

            int lastPc = this.threadState[this.current * 7];
            // Clears the yield bit so that only a yield issued by this operation causes a switch.
            this.flags = (byte) (this.flags & -2);
            this.executeOp();
            ++operationsExecuted;
            // Jumps, calls and returns set the pc themselves. Every other operation leaves it
            // alone, so the pc is advanced here.
            if (lastPc == this.threadState[this.current * 7]) {
                ++this.threadState[this.current * 7];
            }
        }

    }

    /**
     * Builds a fresh main frame for a loaded slot and points its pc at main. It does not mark the
     * thread running.
     */
    public final void startScript(int thread) {
        if (this.hasMain[thread]) {
            // The pc becomes the main function's entry point, which funcTable stores at index 3 *
            // functionIndex.
            this.threadState[thread * 7] = this.funcTable[thread][this.threadState[thread * 7 + 1] * 3];
        }

        this.resumeTick[thread] = 0;
        this.paused[thread] = false;
        // Resetting the stack top and frame base discards all frames. The stack array is not
        // cleared, so earlier global values stay readable.
        this.threadState[thread * 7 + 2] = 0;
        this.threadState[thread * 7 + 5] = 0;
        this.threadState[thread * 7 + 3] = 0;
        // The first reservation covers the globals, two ints each, and the second covers main's
        // locals. Each advanceStack also moves the frame base to the new top. Example: 4 globals
        // and 3 locals leave top and frame base at 14, and the pair push then makes top 16.
        this.advanceStack(thread, this.threadState[thread * 7 + 4] << 1);
        this.advanceStack(thread, this.funcTable[thread][this.threadState[thread * 7 + 1] * 3 + 2] << 1);
        // The frame pair carries tag -1 where a called function stores its method ID, with the
        // frame base as its value.
        this.pushPair(thread, -1, this.threadState[thread * 7 + 3]);
        this.loaded[thread] = true;
    }

    /**
     * Marks a loaded thread running and sets its slice in operations. The argument is clamped to
     * 1..5 and multiplied by 10, so 7 gives 50 and 0 gives 10. Unloaded slots are ignored.
     */
    public final void setTimeSlice(int thread, int timeslice) {
        if (this.loaded[thread]) {
            this.running[thread] = true;
            if (timeslice > 5) {
                timeslice = 5;
            }

            if (timeslice < 1) {
                timeslice = 1;
            }

            this.threadState[thread * 7 + 6] = timeslice * 10;
        }
    }

    /**
     * Runs one function of another loaded thread to completion, executing it inline rather than
     * through run. Returns false for an unloaded slot or when the target is the current thread.
     * Arguments staged in callArgs are pushed first and the count is reset, so one staging serves
     * one call.
     */
    public final boolean callFunction(int thread, int methodID) {
        if (!this.loaded[thread]) {
            return false;
        } else if (this.current == thread) {
            return false;
        } else if (methodID >= this.funcTable[thread].length / 3) {
            fatalError(this.current, "invoke: funcID out of bound");
            return false;
        } else {
            int entryPc = this.funcTable[thread][3 * methodID];
            short oldFrameBase = (short) this.threadState[thread * 7 + 3];
            if (this.callArgs[0] != 0) {
                int h = -1;

                while (true) {
                    ++h;
                    if (h >= this.callArgs[0]) {
                        break;
                    }

                    this.pushPair(thread, this.callArgs[1 + h * 2], this.callArgs[1 + h * 2 + 1]);
                }
                this.callArgs[0] = 0;
            }
            // The frame matches opcode 28's layout: return pc, reserved locals, then (method ID,
            // old frame base). The saved pc is the thread's current pc, not pc + 1, so the
            // interrupted thread continues at the same instruction after the function returns.
            this.pushPair(thread, 0, this.threadState[thread * 7]);
            this.advanceStack(thread, this.funcTable[thread][3 * methodID + 2] << 1);
            this.pushPair(thread, methodID, oldFrameBase);
            this.threadState[thread * 7] = entryPc;

            // pendingCalls starts at 1 for this frame. Calls made inside add one and returns
            // subtract one, so the loop stops when this function's own return runs. Flag bit 2
            // turns on that counting in opcodes 28 and 29.
            this.pendingCalls = 1;
            this.flags = (byte) (this.flags | 2);
            int callerThread = this.current;
            // current is switched so that executeOp and operand decoding act on the target
            // thread's code and stack.
            this.current = thread;

            do {
                int lastPc = this.threadState[thread * 7];
                this.executeOp();
                if (lastPc == this.threadState[thread * 7]) {
                    ++this.threadState[thread * 7];
                }
            } while (this.pendingCalls != 0);

            this.flags = (byte) (this.flags & -3);

            // The callee's register pair becomes the caller's, so the caller can read the result
            // as operand type 8.
            this.regs[callerThread * 2] = this.regs[thread * 2];
            this.regs[callerThread * 2 + 1] = this.regs[thread * 2 + 1];
            this.current = callerThread;
            return true;
        }
    }

    /**
     * Pushes a frame for methodID on the target thread, points its pc at the entry and marks the
     * thread running. The function executes later under run, and the thread continues at its
     * previous pc after the function returns. Unlike callFunction, it pushes no staged arguments
     * and runs nothing now.
     */
    public final boolean scheduleFunction(int thread, int methodID) {
        if (!this.loaded[thread]) {
            return false;
        } else if (methodID >= this.funcTable[thread].length / 3) {
            fatalError(this.current, "invoke: funcID out of bound");
            return false;
        } else {
            int entryPc = this.funcTable[thread][3 * methodID];
            short oldFrameBase = (short) this.threadState[thread * 7 + 3];
            this.pushPair(thread, 0, this.threadState[thread * 7]);
            this.advanceStack(thread, this.funcTable[thread][3 * methodID + 2] << 1);
            this.pushPair(thread, methodID, oldFrameBase);
            this.threadState[thread * 7] = entryPc;
            this.running[thread] = true;
            return true;
        }
    }

    /**
     * Executes the instruction at the current thread's pc. The pc changes only when the opcode
     * jumps, calls or returns. Opcodes 17, 18 and anything above 49 do nothing.
     */
    private final void executeOp() {
        int index = 0;
        int i = 0;
        int j = 0;
        int leftType = 0;
        int leftValue = 0;
        int rightType = 0;
        int rightValue = 0;
        int methodID = 0;
        int parameterCount = 0;
        byte opCode = this.code[this.current][this.threadState[this.current * 7]][0];
        // thread handles are tagged 0xfff2 and memory handles 0xfff1 in the high half
        switch (opCode) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 10:
            case 11:
            case 12:
            case 14:
            case 15:
                // Binary operations load both operands before dispatching. Results are stored into
                // operand 0 with type -1, which rewrites only the value and keeps the
                // destination's type tag.
                this.loadOperand(0);
                leftType = this.opType;
                leftValue = this.opValue;
                this.loadOperand(1);
                rightType = this.opType;
                rightValue = this.opValue;
                switch (opCode) {
                    case 0:
                        // Opcode 0 copies both the type and the value of operand 1 into operand 0.
                        this.storeOperand(0, rightType, rightValue);
                        break;
                    case 1:
                        switch (leftType) {
                            case 0:
                                this.storeOperand(0, -1, leftValue + this.toInt(rightType, rightValue));
                                break;
                            case 2:
                                // With a string left operand, addition appends the right operand's
                                // text and writes the result back into the left operand's
                                // string-table entry. Every operand holding that index then sees
                                // the new text.
                                this.setStr(leftValue, this.toStr(leftType, leftValue).concat(this.toStr(rightType, rightValue)));
                                break;
                            default:
                                fatalError(this.current, "type is invalid to be run");
                        }
                        break;
                    case 2:
                        switch (leftType) {
                            case 0:
                                this.storeOperand(0, -1, leftValue - this.toInt(rightType, rightValue));
                                break;
                            default:
                                fatalError(this.current, "type is invalid to be run");
                        }
                        break;
                    case 3:
                        switch (leftType) {
                            case 0:
                                this.storeOperand(0, -1, leftValue * this.toInt(rightType, rightValue));
                                break;
                            default:
                                fatalError(this.current, "type is invalid to be run");
                        }
                        break;
                    case 4:
                        switch (leftType) {
                            case 0:
                                // A zero right operand makes Java's integer division, and the
                                // remainder in opcode 5, throw ArithmeticException out of
                                // executeOp.
                                this.storeOperand(0, -1, leftValue / this.toInt(rightType, rightValue));
                                break;
                            default:
                                fatalError(this.current, "type is invalid to be run");
                        }
                        break;
                    case 5:
                        switch (leftType) {
                            case 0:
                                this.storeOperand(0, -1, leftValue % this.toInt(rightType, rightValue));
                                break;
                            default:
                                fatalError(this.current, "type is invalid to be run");
                        }
                        break;
                    case 6:
                        switch (leftType) {
                            case 0:
                                // Exponentiation goes through power, which squares a half power.
                                // Example: 2 and 10 give 32 squared, which is 1024.
                                this.storeOperand(0, -1, power(leftValue, this.toInt(rightType, rightValue)));
                                break;
                            default:
                                fatalError(this.current, "type is invalid to be run");
                        }
                        break;
                    case 10:
                        this.storeOperand(0, -1, leftValue & this.toInt(rightType, rightValue));
                        break;
                    case 11:
                        this.storeOperand(0, -1, leftValue | this.toInt(rightType, rightValue));
                        break;
                    case 12:
                        this.storeOperand(0, -1, leftValue ^ this.toInt(rightType, rightValue));
                        break;
                    case 14:
                        // Shift counts follow Java rules, so only the low five bits of the right
                        // operand count, and >> keeps the sign.
                        this.storeOperand(0, -1, leftValue << this.toInt(rightType, rightValue));
                        break;
                    case 15:
                        this.storeOperand(0, -1, leftValue >> this.toInt(rightType, rightValue));
                        break;
                    default:
                }
                break;
            case 7:
                this.loadOperand(0);
                leftType = this.opType;
                leftValue = this.opValue;
                switch (leftType) {
                    case 0:
                        // Opcodes 7, 8 and 9 negate, increment and decrement an integer operand in
                        // place. Any other type ends the process.
                        this.storeOperand(0, -1, -this.toInt(leftType, leftValue));
                        break;
                    default:
                        fatalError(this.current, "type is invalid to be run");
                }
                break;
            case 8:
                this.loadOperand(0);
                leftType = this.opType;
                leftValue = this.opValue;
                switch (leftType) {
                    case 0:
                        int value = this.toInt(leftType, leftValue);
                        ++value;
                        this.storeOperand(0, -1, value);
                        break;
                    default:
                        fatalError(this.current, "type is invalid to be run");
                }
                break;
            case 9:
                this.loadOperand(0);
                leftType = this.opType;
                leftValue = this.opValue;
                switch (leftType) {
                    case 0:
                        int value = this.toInt(leftType, leftValue);
                        --value;
                        this.storeOperand(0, -1, value);
                        break;
                    default:
                        fatalError(this.current, "type is invalid to be run");
                }
                break;
            case 13:
                this.loadOperand(0);
                // Bitwise not accepts any operand toInt can convert, so a numeric string is parsed
                // first.
                this.storeOperand(0, -1, ~this.toInt(this.opType, this.opValue));
                break;
            case 16:
                this.loadOperand(0);
                leftType = this.opType;
                leftValue = this.opValue;
                this.loadOperand(1);
                rightType = this.opType;
                rightValue = this.opValue;
                // Concatenation happens only when at least one side is a string. Two integers
                // leave the destination unchanged.
                if (leftType != 2 && rightType != 2) {
                    break;
                }

                // Both texts are taken before any store, because the store and setStr below may
                // replace the entry the right operand refers to.
                java.lang.String s1 = this.toStr(leftType, leftValue);
                java.lang.String s2 = this.toStr(rightType, rightValue);
                if (leftType != 2) { // an integer first operand takes the string slot of the second
                    leftValue = rightValue;
                    this.storeOperand(0, 2, leftValue);
                }
                // Example: a left integer 5 and a right string at index 7 holding "ab" make
                // operand 0 a string pointing at 7, and entry 7 becomes "5ab".
                this.setStr(leftValue,
                        new StringBuffer().append(s1).append(s2).toString());
                break;
            default:
                break;
            case 19:
                this.loadOperand(0);
                methodID = this.opValue;
                // Unconditional jump: operand 0's value is the target instruction index.
                this.threadState[this.current * 7] = methodID;
                break;
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
                boolean jump = false;
                // Operand 2 holds the target index. Operands 0 and 1 are compared according to the
                // left operand's type, and a left operand of type 1 never jumps.
                this.loadOperand(2);
                methodID = this.opValue;
                this.loadOperand(0);
                leftType = this.opType;
                leftValue = this.opValue;
                this.loadOperand(1);
                rightType = this.opType;
                rightValue = this.opValue;
                switch (opCode) {
                    case 20:
                        switch (leftType) {
                            case 0:
                                if (this.toInt(leftType, leftValue) == this.toInt(rightType, rightValue)) {
                                    jump = true;
                                }
                                break;
                            case 2:
                                // String equality and inequality compare the full text, and an
                                // integer right operand is turned into its decimal text first.
                                if (this.toStr(leftType, leftValue).equals(this.toStr(rightType, rightValue))) {
                                    jump = true;
                                }
                        }
                        break;
                    case 21:
                        switch (leftType) {
                            case 0:
                                if (this.toInt(leftType, leftValue) != this.toInt(rightType, rightValue)) {
                                    jump = true;
                                }
                                break;
                            case 2:
                                if (!this.toStr(leftType, leftValue).equals(this.toStr(rightType, rightValue))) {
                                    jump = true;
                                }
                        }
                        break;
                    case 22:
                        switch (leftType) {
                            case 0:
                                if (this.toInt(leftType, leftValue) > this.toInt(rightType, rightValue)) {
                                    jump = true;
                                }
                                break;
                            case 2:
                                // For strings, the ordering tests compare only lengths, so "abc"
                                // counts as greater than "zz".
                                java.lang.String leftStr = this.toStr(leftType, leftValue);
                                java.lang.String rightStr = this.toStr(rightType, rightValue);
                                if (leftStr.length() > rightStr.length()) {
                                    jump = true;
                                }
                        }
                        break;
                    case 23:
                        switch (leftType) {
                            case 0:
                                if (this.toInt(leftType, leftValue) < this.toInt(rightType, rightValue)) {
                                    jump = true;
                                }
                                break;
                            case 2:
                                java.lang.String leftStr = this.toStr(leftType, leftValue);
                                java.lang.String rightStr = this.toStr(rightType, rightValue);
                                if (leftStr.length() < rightStr.length()) {
                                    jump = true;
                                }
                        }
                        break;
                    case 24:
                        switch (leftType) {
                            case 0:
                                if (this.toInt(leftType, leftValue) >= this.toInt(rightType, rightValue)) {
                                    jump = true;
                                }
                                break;
                            case 2:
                                java.lang.String leftStr = this.toStr(leftType, leftValue);
                                java.lang.String rightStr = this.toStr(rightType, rightValue);
                                if (leftStr.length() >= rightStr.length()) {
                                    jump = true;
                                }
                        }
                        break;
                    case 25:
                        switch (leftType) {
                            case 0:
                                if (this.toInt(leftType, leftValue) <= this.toInt(rightType, rightValue)) {
                                    jump = true;
                                }
                                break;
                            case 2:
                                java.lang.String leftStr = this.toStr(leftType, leftValue);
                                java.lang.String rightStr = this.toStr(rightType, rightValue);
                                if (leftStr.length() <= rightStr.length()) {
                                    jump = true;
                                }
                        }
                }

                if (jump) {
                    this.threadState[this.current * 7] = methodID;
                }
                break;
            case 26:
                this.loadOperand(0);
                leftType = this.opType;
                leftValue = this.opValue;
                // Pushes operand 0 as a (value, type) pair on the current thread's stack.
                this.pushPair(this.current, leftType, leftValue);
                break;
            case 27:
                // The checked pop cannot reach below the frame pair into the locals. popped holds
                // (type, value), and both are written to operand 0.
                this.popPair(this.current, true);
                this.storeOperand(0, this.popped[this.current * 2], this.popped[this.current * 2 + 1]);
                break;
            case 28:
                this.loadOperand(0);
                methodID = this.opValue;
                // Operand 0 is the method index. Its entry pc and the caller's frame base are
                // taken before the frame is built.
                index = this.funcTable[this.current][3 * methodID];
                i = this.threadState[this.current * 7 + 3];
                // The pc is incremented before it is saved, so the return lands on the next
                // instruction. Because the pc is then changed to the entry, run does not advance
                // it again. After the call the stack holds the return pc pair, the locals, then
                // (method ID, caller frame base), with the frame base on that last pair.
                this.pushPair(this.current, 0, ++this.threadState[this.current * 7]);
                this.advanceStack(this.current, this.funcTable[this.current][3 * methodID + 2] << 1);
                this.pushPair(this.current, methodID, i);
                this.threadState[this.current * 7] = index;
                // Counted only inside callFunction, which waits for its depth to reach zero.
                if ((this.flags & 2) != 0) {
                    ++this.pendingCalls;
                }
                break;
            case 29:
                // Pops the frame pair. Its tag is the method ID pushed by the call and its value
                // is the caller's frame base.
                this.popPair(this.current, true);
                methodID = this.popped[this.current * 2];
                index = this.popped[this.current * 2 + 1];
                i = this.funcTable[this.current][methodID * 3 + 2];
                // With the frame pair gone, top is back at the frame base, so the saved pc lies 2
                // * locals + 2 below it. Example: 2 locals, 1 parameter and frame base 20 read the
                // pc from index 14, then shrink by (2 + 1 + 1) * 2 = 8 to top 12, dropping the
                // locals, the return pair and the parameter.
                this.threadState[this.current * 7] = this.stacks[this.current][this.threadState[this.current * 7 + 2] - ((i << 1) + 2)];
                j = i + this.funcTable[this.current][3 * methodID + 1] + 1 << 1;
                this.shrinkStack(this.current, j);
                // Restoring the caller's frame base after the shrink makes negative slot numbers
                // refer to the caller's locals again.
                this.threadState[this.current * 7 + 3] = index;
                if ((this.flags & 2) != 0) {
                    --this.pendingCalls;
                }
                break;
            case 30:
                methodID = this.threadState[this.current * 7];
                // The native-name index comes straight from operand 0's four value bytes, and its
                // type byte is ignored.
                index = (this.code[this.current][methodID][3] & 255) << 24 | (this.code[this.current][methodID][4] & 255) << 16 | (this.code[this.current][methodID][5] & 255) << 8 | this.code[this.current][methodID][6] & 255;
                // entries have the form "name#parameterCount"
                java.lang.String methodAndParams = this.nativeNames[this.current][index];
                // 35 is the '#' separator. The suffix must parse as a number, or parseInt throws
                // NumberFormatException.
                i = methodAndParams.indexOf(35);
                java.lang.String methodName = methodAndParams.substring(0, i);
                methodAndParams = methodAndParams.substring(i + 1);
                parameterCount = Integer.parseInt(methodAndParams);
                if (libs == null) {
                    fatalError(this.current, "Exterior method is not register");
                }

                // Handlers are asked in slot order, and the first that returns a non-negative
                // command ID runs it. The stack top then drops by two ints per declared parameter,
                // removing the arguments the script pushed; for "f#3" the top drops by 6. A match
                // returns at once, so reaching the end of the loop means no handler knew the name.
                i = -1;

                while (true) {
                    ++i;
                    if (i >= libs.length) {
                        break;
                    }

                    if (libs[i] != null) {
                        j = libs[i].getCommandId(methodName);
                        if (j >= 0) {
                            libs[i].executeCommand(this.current, j);
                            this.threadState[this.current * 7 + 2] -= parameterCount << 1;
                            return;
                        }
                    }
                }

                fatalError(this.current, new StringBuffer().append("Not found Method").append(methodName).append("()").toString());
                break;
            case 31:
                this.loadOperand(0);
                // A value passes as a thread handle when any bit outside 0xdffff is set, which
                // holds for both tags. Otherwise it names a loaded slot below 5. Operand 1 is a
                // count of ticks: with tick 10 and a count of 3, resumeTick becomes 13 and the
                // thread runs again on tick 14.
                methodID = this.toInt(this.opType, this.opValue);
                if ((methodID & ~0xdffff) != 0) {
                    index = (short) (methodID & '\uffff'); // the self handle's low half is -1
                    this.loadOperand(1);
                    i = this.toInt(this.opType, this.opValue);
                    if (index < 0) {
                        this.resumeTick[this.current] = this.tick + i;
                        this.paused[this.current] = true;
                    } else {
                        // Any negative low half, not only -1, pauses the current thread.
                        // Non-negative values must name a loaded slot.
                        if (index < 5 && this.loaded[index]) {
                            this.paused[index] = true;
                            this.resumeTick[index] = this.tick + i;
                            break;
                        }

                        fatalError(this.current, new StringBuffer().append("需要被暂停的脚本线程<").append(index).append(">不存在").toString());
                    }
                } else {
                    fatalError(this.current, new StringBuffer().append("不是有效的线程句柄<").append(methodID).append(">").toString());
                }
                break;
            case 32
                    :
                this.running[this.current] = false;
                break;
            case 33
                    :
                this.flags = (byte) (this.flags | 1);
                break;
            case 34:
                this.loadOperand(0);
                index = this.current;
                // the loaded script runs to its end in a nested run, which must not run this load again
                boolean wasRunning = this.running[index];
                this.running[index] = false;
                methodID = GameCanvas.runScript(Integer.parseInt(this.toStr(this.opType, this.opValue)));
                this.running[index] = wasRunning;
                // The nested run may leave current on another slot, so current is set back to the
                // loading thread before the register is written.
                this.current = index;
                if (methodID == -1) {
                    fatalError(this.current, new StringBuffer().append("载入脚本文件<").append(methodID).append(">出错").toString());
                }

                // The register receives the new slot as an integer handle, which opcodes 31 and 35
                // to 41 accept as a thread operand.
                this.regs[index << 1] = 0;
                this.regs[(index << 1) + 1] = 0xfff20000 | methodID;
                break;
            case 35:
                this.loadOperand(0);
                methodID = this.toInt(this.opType, this.opValue);
                if ((methodID & ~0xdffff) != 0) {
                    // The low half is not sign-extended here, so a self handle fails the range
                    // check, and the slot must be named explicitly.
                    index = methodID & '\uffff';
                    if (index < 5 && index >= 0 && this.loaded[index]) {
                        this.loadOperand(1);
                        // Operand 1 is the slice in units of ten operations, clamped to 1..5 by
                        // setTimeSlice.
                        this.setTimeSlice(index, this.toInt(this.opType, this.opValue));
                    } else {
                        fatalError(this.current, new StringBuffer().append("开启的脚本线程<").append(index).append(">不存在").toString());
                    }
                } else {
                    fatalError(this.current, new StringBuffer().append("不是有效的线程句柄<").append(methodID).append(">").toString());
                }
                break;
            case 36:
                this.loadOperand(0);
                methodID = this.toInt(this.opType, this.opValue);
                if ((methodID & ~0xdffff) != 0) {
                    index = (short) (methodID & '\uffff');
                    if (index < 0) {
                        // Restarting resets the stack top, frame base and pause state and moves
                        // the pc to main's entry. The thread keeps its running flag.
                        this.startScript(this.current);
                    } else if (index < 5 && this.loaded[index]) {
                        this.startScript(index);
                    } else {
                        fatalError(this.current, new StringBuffer().append("需要被重置的脚本线程<").append(index).append(">不存在").toString());
                    }
                } else {
                    fatalError(this.current, new StringBuffer().append("不是有效的线程句柄<").append(methodID).append(">").toString());
                }
                break;
            case 37:
                this.loadOperand(0);
                methodID = this.toInt(this.opType, this.opValue);
                if ((methodID & ~0xdffff) != 0) {
                    index = (short) (methodID & '\uffff');
                    if (index < 0) {
                        // Stopping clears only running. The thread keeps its pc and stack and
                        // continues from there after setTimeSlice marks it running again.
                        this.running[this.current] = false;
                    } else if (index < 5 && this.loaded[index]) {
                        this.running[index] = false;
                    } else {
                        fatalError(this.current, new StringBuffer().append("停止的脚本线程<").append(index).append(">不存在").toString());
                    }
                } else {
                    fatalError(this.current, new StringBuffer().append("不是有效的线程句柄<").append(methodID).append(">").toString());
                }
                break;
            case 38
                    :
                this.loadOperand(0);
                methodID = this.toInt(this.opType, this.opValue);
                if ((methodID & ~0xdffff) != 0) {
                    index = (short) (methodID & '\uffff');
                    if (index < 0) {
                        // Releasing the current thread clears its running flag, so run moves to
                        // another thread on the next pass.
                        this.releaseScript(this.current);
                    } else if (index < 5 && this.loaded[index]) {
                        this.releaseScript(index);
                    } else {
                        fatalError(this.current, new StringBuffer().append("需要被释放的脚本线程<").append(index).append(">不存在").toString());
                    }
                } else {
                    fatalError(this.current, new StringBuffer().append("不是有效的线程句柄<").append(methodID).append(">").toString());
                }
                break;
            case 39
                    :
                this.loadOperand(0);
                methodID = this.toInt(this.opType, this.opValue);
                if ((methodID & ~0xdffff) != 0) {
                    index = (short) (methodID & '\uffff');
                    if (index < 0) {
                        // Resuming clears only paused. resumeTick keeps its value but is ignored
                        // once paused is false.
                        this.paused[this.current] = false;
                    } else if (index < 5 && this.loaded[index]) {
                        this.paused[index] = false;
                    } else {
                        fatalError(this.current, new StringBuffer().append("需要恢复的脚本线程<").append(index).append(">不存在").toString());
                    }
                } else {
                    fatalError(this.current, new StringBuffer().append("不是有效的线程句柄<").append(methodID).append(">").toString());
                }
                break;
            case 40
                    :
                this.popPair(this.current, false);
                i = this.popped[this.current * 2];
                j = this.popped[this.current * 2 + 1];
                this.popPair(this.current, false);
                int savedPc = this.popped[this.current * 2 + 1];
                this.popPair(this.current, false);
                int handle = this.popped[this.current * 2 + 1];
                if ((handle & ~0xdffff) != 0) {
                    methodID = handle & '\uffff';
                    if (this.current == methodID) {
                        fatalError(this.current, new StringBuffer().append("不支持对自身脚本的异步调用<").append(methodID).append(">").toString());
                        break;
                    }

                    if (methodID >= 5 || !this.loaded[methodID]) {
                        fatalError(this.current, new StringBuffer().append("异步调用的脚本未激活（加载）<").append(methodID).append(">").toString());
                        break;
                    }

                    this.popPair(this.current, false);
                    index = this.popped[this.current * 2 + 1];
                    if (index < 0 || index >= this.funcTable[methodID].length / 3) {
                        fatalError(this.current, new StringBuffer().append("异步调用的方法ID有误<").append(index).append(">").toString());
                        break;
                    }

                    this.popPair(this.current, false);
                    parameterCount = this.popped[this.current * 2 + 1];
                    int expectedCount = this.funcTable[methodID][index * 3 + 1];
                    // The count must be non-negative, must be below callArgs.length - 1, and must
                    // equal the target function's declared parameter count.
                    if (parameterCount >= 0 && parameterCount < this.callArgs.length - 1) {
                        if (parameterCount != expectedCount) {
                            fatalError(this.current, new StringBuffer().append("异步调用参数个数和被调用函数不匹配<").append(parameterCount).append(">").toString());
                            break;
                        }

                        this.callArgs[0] = parameterCount;
                        int n = parameterCount;

                        while (--n >= 0) {
                            this.popPair(this.current, false);
                            this.callArgs[1 + n * 2] = this.popped[this.current * 2];
                            this.callArgs[1 + n * 2 + 1] = this.popped[this.current * 2 + 1];
                        }

                        // The target function runs to completion here, and its result is copied
                        // into this thread's register.
                        this.callFunction(methodID, index);
                        // The return pc and frame pair are pushed back right above what remains.
                        // The frame base drops by the 3 + count consumed pairs, two ints each, so
                        // it points at the frame pair again. Example: 2 arguments move it down by
                        // 10.
                        this.pushPair(this.current, 0, savedPc);
                        this.pushPair(this.current, i, j);
                        this.threadState[this.current * 7 + 3] -= 3 + parameterCount << 1;
                    } else {
                        fatalError(this.current, new StringBuffer().append("异步调用参数个数越界<").append(parameterCount).append(">可以在虚拟机设置里调节动态参数个数").toString());
                    }
                } else {
                    fatalError(this.current, new StringBuffer().append("不是有效的线程句柄<").append(handle).append(">").toString());
                }
                break;
            case 41
                    :
                this.loadOperand(0);
                methodID = this.toInt(this.opType, this.opValue);
                if ((methodID & ~0xdffff) != 0) {
                    index = methodID & '\uffff';
                    if (index < 5 && index >= 0 && this.loaded[index]) {
                        this.loadOperand(1);
                        // Operand 1 is the method index. The target thread runs it later under run
                        // and is marked running even if it was stopped.
                        this.scheduleFunction(index, this.toInt(this.opType, this.opValue));
                    } else {
                        fatalError(this.current, new StringBuffer().append("被同步调用的脚本线程<").append(index).append(">不存在").toString());
                    }
                } else {
                    fatalError(this.current, new StringBuffer().append("不是有效的线程句柄<").append(methodID).append(">").toString());
                }
                break;
            case 42
                    :
                if (this.memory == null) {
                    fatalError(this.current, "公共数据区未创建");
                } else {
                    // Finds the first empty block slot. The handle left in the register is that
                    // slot with the 0xfff1 tag.
                    methodID = -1;
                    index = -1;

                    while (++index < this.memory.length) {
                        if (this.memory[index] == null) {
                            methodID = index;
                            break;
                        }
                    }

                    if (methodID != -1) {
                        this.loadOperand(0);
                        i = this.toInt(this.opType, this.opValue);
                        // Operand 0 is the block length in ints, and a negative length throws
                        // NegativeArraySizeException.
                        this.memory[methodID] = new int[i];
                        this.regs[this.current << 1] = 0;
                        this.regs[(this.current << 1) + 1] = 0xfff10000 | methodID;
                    } else {
                        fatalError(this.current, "公共数据区内存不足,分配失败");
                    }
                }
                break;
            case 43
                    :
                if (this.memory == null) {
                    fatalError(this.current, "公共数据区未创建");
                } else {
                    this.loadOperand(0);
                    methodID = this.toInt(this.opType, this.opValue);
                    // Memory opcodes require the exact 0xfff1 tag in the high half, a stricter
                    // test than the one used for thread handles.
                    if ((methodID & 0xffff0000) == 0xfff10000) {
                        index = methodID & '\uffff';
                        if (index < 0 || index >= this.memory.length) {
                            fatalError(this.current, new StringBuffer().append("内存句柄地址<").append(index).append(">不存在").toString());
                            break;
                        }

                        // Freeing only empties the slot, so the next allocation can reuse the same
                        // handle.
                        this.memory[index] = null;
                        System.gc();
                    } else {
                        fatalError(this.current, new StringBuffer().append("不是有效的内存句柄<").append(methodID).append(">").toString());
                    }
                }
                break;
            case 44
                    :
                this.loadOperand(0);
                methodID = this.toInt(this.opType, this.opValue);
                if ((methodID & 0xffff0000) == 0xfff10000) {
                    index = methodID & '\uffff';
                } else {
                    fatalError(this.current, new StringBuffer().append("不是有效的内存句柄<").append(methodID).append(">").toString());
                }
                break;
            case 45
                    :
                this.loadOperand(0);
                methodID = this.toInt(this.opType, this.opValue);
                if ((methodID & 0xffff0000) == 0xfff10000) {
                    index = methodID & '\uffff';
                } else {
                    fatalError(this.current, new StringBuffer().append("不是有效的内存句柄<").append(methodID).append(">").toString());
                }
                break;
            case 46
                    :
                this.loadOperand(0);
                methodID = this.toInt(this.opType, this.opValue);
                if ((methodID & 0xffff0000) == 0xfff10000) {
                    index = methodID & '\uffff';
                    this.loadOperand(1);
                    i = this.toInt(this.opType, this.opValue);
                    // A read checks that the table exists and that the block and index are in
                    // range, then leaves the int in the register with type 0.
                    if (this.memory != null && index < this.memory.length && this.memory[index] != null && i >= 0 && i < this.memory[index].length) {
                        this.regs[this.current << 1] = 0;
                        this.regs[(this.current << 1) + 1] = this.memory[index][i];
                    } else {
                        fatalError(this.current, new StringBuffer().append("无效内存地址<").append(i).append(">").toString());
                    }
                } else {
                    fatalError(this.current, new StringBuffer().append("不是有效的内存句柄<").append(methodID).append(">").toString());
                }
                break;
            case 47
                    :
                this.loadOperand(0);
                methodID = this.toInt(this.opType, this.opValue);
                if ((methodID & 0xffff0000) == 0xfff10000) {
                    index = methodID & '\uffff';
                    this.loadOperand(1);
                    i = this.toInt(this.opType, this.opValue);
                    // Operand 2 goes through toInt before it is stored, so a numeric string is
                    // parsed.
                    if (this.memory != null && index < this.memory.length && this.memory[index] != null && i >= 0 && i < this.memory[index].length) {
                        this.loadOperand(2);
                        j = this.toInt(this.opType, this.opValue);
                        this.memory[index][i] = j;
                    } else {
                        fatalError(this.current, new StringBuffer().append("无效内存地址<").append(i).append(">").toString());
                    }
                } else {
                    fatalError(this.current, new StringBuffer().append("不是有效的内存句柄<").append(methodID).append(">").toString());
                }
                break;
            case 48:
                if (this.memory != null) {
                    fatalError(this.current, "公共数据区已经创建");
                } else {
                    this.loadOperand(0);
                    // Creates the block table once. Operand 0 is the number of block slots, all
                    // empty at first.
                    this.memory = new int[this.toInt(this.opType, this.opValue)][];
                }
                break;
            case 49
                    :
                if (this.memory == null) {
                    fatalError(this.current, "公共数据区未创建");
                } else {
                    // Drops every block and then the table itself, after which opcode 48 may
                    // create a new table.
                    index = -1;

                    while (true) {
                        ++index;
                        if (index >= this.memory.length) {
                            this.memory = null;
                            System.gc();
                            break;
                        }

                        this.memory[index] = null;
                    }
                }
        }

    }

    /**
     * Writes a result to operand pos. Type 3 is a direct stack slot, type 4 a slot found through
     * readStackRef, and type 8 the thread's register. Other destination types drop the write. An
     * opType of -1 leaves the stored type tag as it is and updates only the value.
     */
    private final void storeOperand(int pos, int opType, int opVal) {
        // (pos << 2) + pos equals 5 * pos, so this reads the type byte of operand pos.
        switch (this.code[this.current][this.threadState[this.current * 7]][2 + (pos << 2) + pos]) {
            case 3:
                int pc = this.threadState[this.current * 7];
                int index = 2 + pos * 5;
                int addr = (this.code[this.current][pc][index + 1] & 255) << 24 | (this.code[this.current][pc][index + 2] & 255) << 16 | (this.code[this.current][pc][index + 3] & 255) << 8 | this.code[this.current][pc][index + 4] & 255;
                addr = this.resolveSlot(addr);
                if (opType != -1) {
                    this.stacks[this.current][addr >> 16] = opType;
                }

                this.stacks[this.current][addr & '\uffff'] = opVal;
                break;
            case 4:
                addr = this.readStackRef(pos);
                addr = this.resolveSlot(addr);
                if (opType != -1) {
                    this.stacks[this.current][addr >> 16] = opType;
                }

                this.stacks[this.current][addr & '\uffff'] = opVal;
                break;
            case 5:
            case 6:
            case 7:
            default:
                break;
            case 8:
                if (opType != -1) {
                    this.regs[this.current * 2] = opType;
                }

                this.regs[this.current * 2 + 1] = opVal;
        }

    }

    /**
     * Reads operand pos into opType and opValue. Types 3 and 4 fetch a stored pair from the stack
     * and type 8 reads the register. Any other type byte marks an immediate: its type is the byte
     * itself and its value is the literal int, such as 0 for an integer or 2 for a string-table
     * index.
     */
    private final void loadOperand(int pos) {
        int addr = 0;
        byte type = this.code[this.current][this.threadState[this.current * 7]][2 + (pos << 2) + pos];
        switch (type) {
            default:
                int pc = this.threadState[this.current * 7];
                int index = 2 + pos * 5;
                int value = (this.code[this.current][pc][index + 1] & 255) << 24 | (this.code[this.current][pc][index + 2] & 255) << 16 | (this.code[this.current][pc][index + 3] & 255) << 8 | this.code[this.current][pc][index + 4] & 255;
                this.opType = type;
                this.opValue = value;
                break;
            case 3:
                pc = this.threadState[this.current * 7];
                index = 2 + pos * 5;
                addr = (this.code[this.current][pc][index + 1] & 255) << 24 | (this.code[this.current][pc][index + 2] & 255) << 16 | (this.code[this.current][pc][index + 3] & 255) << 8 | this.code[this.current][pc][index + 4] & 255;
                addr = this.resolveSlot(addr);
                this.opType = this.stacks[this.current][addr >> 16];
                this.opValue = this.stacks[this.current][addr & '\uffff'];
                break;
            case 4:
                addr = this.readStackRef(pos);
                addr = this.resolveSlot(addr);
                this.opType = this.stacks[this.current][addr >> 16];
                this.opValue = this.stacks[this.current][addr & '\uffff'];
                break;
            case 8:
                this.opType = this.regs[this.current * 2];
                this.opValue = this.regs[this.current * 2 + 1];
        }

    }

    // returns the type slot in the high half and the value slot in the low half
    private final int resolveSlot(int slot) {
        int s = 0;
        int addr;
        if (slot < 0) {
            addr = -slot;
            addr <<= 1;
            addr = this.threadState[this.current * 7 + 3] - addr;
            s = addr + 1 << 16 | addr;
        } else {
            addr = 2 * slot;
            s = addr << 16 | addr;
            ++s;
        }

        return s;
    }

    /**
     * Type 0 passes through, and type 2 parses the referenced string, which throws
     * NumberFormatException on non-numeric text. Type 1 and every other type end the process.
     */
    private final int toInt(int opType, int opValue) {
        switch (opType) {
            case 0:
                return opValue;
            case 1:
            default:
                fatalError(this.current, "type convert fault");
                return 0;
            case 2:
                return Integer.parseInt(this.strings[this.current][opValue]);
        }
    }

    /**
     * Splits the operand's value bytes into a signed 16-bit offset (high half) and a slot (low
     * half). The slot's stored value serves as a base, and the result is a slot number for
     * resolveSlot. A negative offset gives offset - base, a local; otherwise offset + base, a
     * global. Example: offset -2 and base 3 give -5, local slot 5, while offset 2 gives global
     * slot 5.
     */
    private final int readStackRef(int pos) {
        int pc = this.threadState[this.current * 7];
        int index = 2 + pos * 5;
        byte b1 = this.code[this.current][pc][index + 1];
        byte b2 = this.code[this.current][pc][index + 2];
        byte b3 = this.code[this.current][pc][index + 3];
        byte b4 = this.code[this.current][pc][index + 4];
        short offset = (short) ((b1 & 255) << 8 | b2 & 255);
        short slot = (short) ((b3 & 255) << 8 | b4 & 255);
        int addr = this.resolveSlot(slot);
        addr &= '\uffff';
        int base = this.stacks[this.current][addr];
        if (base < 0) {
            fatalError(this.current, "stack ref index is negative");
        }

        if (offset < 0) {
            return offset - base;
        } else {
            return offset + base;
        }
    }

    /**
     * Type 0 becomes its decimal text and type 2 the string-table entry. Other types end the
     * process.
     */
    private final String toStr(int opType, int opValue) {
        switch (opType) {
            case 0:
                return String.valueOf(opValue);
            case 1:
            default:
                fatalError(this.current, "type convert fault");
                return "";
            case 2:
                return this.strings[this.current][opValue];
        }
    }

    /**
     * Replaces an entry in the current thread's string table, and every operand holding that index
     * sees the new text from then on.
     */
    private final void setStr(int pos, java.lang.String str) {
        this.strings[this.current][pos] = str;
    }

    /**
     * Reserves n ints and moves the frame base to the new top, which is how call setup marks the
     * end of a frame's locals. Overflow is checked after the move and ends the process.
     */
    private final void advanceStack(int thread, int n) {
        this.threadState[thread * 7 + 2] += n;
        if (this.threadState[thread * 7 + 2] >= this.stacks[thread].length) {
            fatalError(this.current, "Stack is overflow");
        }

        this.threadState[thread * 7 + 3] = this.threadState[thread * 7 + 2];
    }

    /**
     * Moves only the top. Callers restore the frame base themselves, as opcode 29 does.
     */
    private final void shrinkStack(int thread, int n) {
        this.threadState[thread * 7 + 2] -= n;
    }

    /**
     * Stores the value and then the tag, so a pushed pair has its value at the lower index with
     * the type above it, the layout resolveSlot expects for locals. A push that would reach the
     * last stack slot ends the process.
     */
    private final void pushPair(int thread, int tag, int value) {
        if (this.threadState[thread * 7 + 2] + 2 >= this.stacks[thread].length) {
            fatalError(this.current, "Stack is overflow");
        } else {
            this.stacks[thread][this.threadState[thread * 7 + 2]++] = value;
            this.stacks[thread][this.threadState[thread * 7 + 2]++] = tag;
        }
    }

    /**
     * Pops the tag into popped[2 * thread] and the value into popped[2 * thread + 1]. The checked
     * form needs at least two ints at or above the frame base, so it can pop the frame pair, as
     * opcode 29 needs, but nothing below it. Opcode 40 uses the unchecked form.
     */
    private final void popPair(int thread, boolean checkBounds) {
        if (checkBounds) {
            if (this.threadState[thread * 7 + 3] <= this.threadState[thread * 7 + 2] - 2) {
                this.popped[thread * 2] = this.stacks[thread][--this.threadState[thread * 7 + 2]];
                this.popped[thread * 2 + 1] = this.stacks[thread][--this.threadState[thread * 7 + 2]];
            } else {
                fatalError(this.current, "Stack is Empty!");
            }
        } else {
            this.popped[thread * 2] = this.stacks[thread][--this.threadState[thread * 7 + 2]];
            this.popped[thread * 2 + 1] = this.stacks[thread][--this.threadState[thread * 7 + 2]];
        }

    }

    /**
     * Native handlers read their arguments here. The arguments lie above the current frame pair,
     * from frameBase + 2 up to the top, one (value, type) pair each, with the first argument
     * lowest. Example: frame base 20 and top 28 give three arguments, and argument 1 sits at
     * indices 24 and 25. Type 2 values are parsed as numbers, and other non-integer types give 0.
     */
    public final int getParamInt(int pos) {
        int paramType = 0;
        int paramValue = 0;
        int stackTop = this.threadState[this.current * 7 + 2];
        int frameBase = this.threadState[this.current * 7 + 3];
        frameBase += 2;
        int nparams = stackTop - frameBase >> 1;
        if (pos >= nparams) {
            fatalError(this.current, "Main-Engine\'paramters invoke more count");
        } else if (pos < 0) {
            fatalError(this.current, "Main-Engine\'paramers count is negative");
        }

        paramType = this.stacks[this.current][frameBase + ((pos << 1) + 1)];
        paramValue = this.stacks[this.current][frameBase + (pos << 1)];
        switch (paramType) {
            case 0:
                return paramValue;
            case 1:
            default:
                return 0;
            case 2:
                return Integer.parseInt(this.strings[this.current][paramValue]);
        }
    }

    /**
     * Uses the same position rules as getParamInt. Integers come back as decimal text, string
     * references as their table entry, and other types as an empty string.
     */
    public final String getParamStr(int pos) {
        int paramType = 0;
        int paramValue = 0;
        int stackTop = this.threadState[this.current * 7 + 2];
        int frameBase = this.threadState[this.current * 7 + 3];
        frameBase += 2;
        int nparams = stackTop - frameBase >> 1;
        if (pos >= nparams) {
            fatalError(this.current, "Main-Engine\'paramters invoke more count");
        } else if (pos < 0) {
            fatalError(this.current, "Main-Engine\'paramers count is negative");
        }

        paramType = this.stacks[this.current][frameBase + ((pos << 1) + 1)];
        paramValue = this.stacks[this.current][frameBase + (pos << 1)];
        switch (paramType) {
            case 0:
                return String.valueOf(paramValue);
            case 1:
            default:
                return "";
            case 2:
                return this.strings[this.current][paramValue];
        }
    }

    /**
     * Sets the current thread's register to an integer. The script reads it afterwards as operand
     * type 8, and callFunction copies it to the caller.
     */
    public final void setReturnInt(int val) {
        this.regs[this.current * 2] = 0;
        this.regs[this.current * 2 + 1] = val;
    }

    /**
     * Raises base to exp / 2, squares the result, and multiplies by base once more when exp is
     * odd. Example: 3 and 5 give 3^2 = 9, squared to 81, then times 3 for 243. Overflow wraps as
     * in ordinary int multiplication.
     */
    private static final int power(int base, int exp) {
        int halfExp = exp >> 1;
        int n = exp - (exp >> 1 << 1);
        int result = 1;
        int i = -1;

        while (++i < halfExp) {
            result *= base;
        }

        result *= result;
        return n == 0 ? result : result * base;
    }

    /**
     * Frees a slot for loadScript by nulling its stack, code rows, string table, function table
     * and native names, and by clearing loaded and running. threadState, paused and hasMain keep
     * their values until readHeader and startScript overwrite them.
     */
    public final void releaseScript(int thread) {
        this.stacks[thread] = null;
        this.loaded[thread] = false;
        this.running[thread] = false;
        int i = -1;

        while (true) {
            ++i;
            if (i >= this.code[thread].length) {
                this.code[thread] = null;
                this.strings[thread] = null;
                this.nativeNames[thread] = null;
                this.funcTable[thread] = null;
                System.gc();
                return;
            }

            this.code[thread][i] = null;
        }
    }

    /**
     * Prints the message and the thread number, then ends the whole process with exit status 1
     * through System.exit, so statements after a fatalError call do not run.
     */
    public static final void fatalError(int thread, String msg) {
        System.out.println(new StringBuffer().append("SVM ERROR: ").append(msg).toString());
        System.out.println(new StringBuffer().append("Could not run thread: ").append(thread).toString());
        System.out.println("==========================================================");
        System.exit(1);
    }
}
