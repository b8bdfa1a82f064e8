#!/usr/bin/env python3
# Writes the SNAKE_SSE 1.1 scripts of pack /r29 (<id>.sse) in the format net.ScriptVm.loadScript reads.
# Run from this folder: python3 gen.py
import struct

IMM, VAR, RET = 0, 3, 8  # operand types: immediate, global slot, return register


def utf(s):
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b


class Script:
    def __init__(self, globals_count=0):
        self.globals_count, self.code, self.strings, self.natives = globals_count, [], [], []

    def op(self, opcode, *operands):
        self.code.append([opcode] + list(operands))
        return len(self.code) - 1

    def call(self, name, *args):  # push the arguments, call native "NAME#argc" (the handler's table is upper-case)
        for a in args:
            self.op(26, a if isinstance(a, tuple) else (IMM, a))
        native = '%s#%d' % (name.upper(), len(args))
        if native not in self.natives:
            self.natives.append(native)
        self.op(30, (IMM, self.natives.index(native)))

    def packet(self, calls):  # beginScript(n) ... overScript(): one packet group of n tiles
        self.call('beginScript', len(calls))
        for c in calls:
            self.call(*c)
        self.call('overScript')

    def bytes(self):
        out = utf('SNAKE_SSE') + struct.pack('>bbibib', 1, 1, 0, 0, self.globals_count, 1) + struct.pack('>i', 0)
        out += struct.pack('>i', len(self.code))
        for opcode, *operands in self.code:
            out += struct.pack('>bb', opcode, len(operands))
            for t, v in operands:
                out += struct.pack('>bi', t, v)
        out += struct.pack('>h', len(self.strings)) + b''.join(utf(s) for s in self.strings)
        out += struct.pack('>h', 1) + struct.pack('>ibi', 0, 0, 0)  # function 0 = _Main: pc 0, no params, no locals
        out += struct.pack('>h', 0)
        out += struct.pack('>h', len(self.natives)) + b''.join(utf(n) for n in self.natives)
        return out


def level_1_1():
    # trigger type 51, param 11 (level 1_1): once per game (event 1101): a talk line, a camera pan, the player
    # turning, then a movie page that goes back into level 1-1
    s = Script(globals_count=2)
    s.call('isEventOver', 1101)
    skip = s.op(20, (RET, 0), (IMM, 1), (IMM, 0))
    s.call('overEvent', 1101)
    s.call('getSystem', 0)
    s.op(0, (VAR, 0), (RET, 0))
    s.call('getSystem', 1)
    s.op(0, (VAR, 1), (RET, 0))
    s.packet([
        ('talk', 200),
        ('focusToPoint', 240, 0, 12),
        ('objSetDir', 1, 0, 0, 3),
        ('wait', 10),
        ('objSetDir', 1, 0, 0, 4),
        ('focusToObj', 1, 0, 0, 12),
        ('setGameState', 4),
        ('movieInitViewport', 0, 0, 0, 0, (VAR, 0), (VAR, 1)),
        ('movieSetBgColor', 0x102040),
        ('movieSetJianBian', 1, 0x102040, 0x6080c0),
        ('movieText', 201),
        ('movieWait', 50),
        ('movieLevelToGame', 1, 1),
    ])
    s.code[skip][3] = (IMM, s.op(32))
    return s


if __name__ == '__main__':
    open('11.sse', 'wb').write(level_1_1().bytes())
