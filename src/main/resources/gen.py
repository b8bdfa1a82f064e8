#!/usr/bin/env python3
# Writes the placeholder resources of the packs /rN (folder rN), /key.k and /res/p.png in the formats their readers
# parse (app.board.SpriteData, app.map.TileMap, game.GameWorld.loadLevel, game.data.DataLoader, ScoreUploader.loadKeys).
# Art is flat colour; every sprite has 32+ frames and actions so no index the code selects is out of range.
# Run from anywhere: python3 gen.py   (pack /r29 is written by r29/gen.py)
import os, struct, zlib

D = os.path.dirname(os.path.abspath(__file__))
P = struct.pack


def put(path, data):
    os.makedirs(os.path.dirname(os.path.join(D, path)), exist_ok=True)
    open(os.path.join(D, path), 'wb').write(data)


def png(w, h, cols):  # len(cols) cells of w x h side by side, colours 0xAARRGGBB
    px = b''.join(P('>I', ((c & 0xFFFFFF) << 8) | (c >> 24)) * w for c in cols)
    chunk = lambda t, d: P('>I', len(d)) + t + d + P('>I', zlib.crc32(t + d))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', P('>IIBBBBB', w * len(cols), h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress((b'\0' + px) * h, 9)) + chunk(b'IEND', b''))


ANCHOR = {'c': (-.5, -.5), 'bc': (-.5, -1), 'bl': (0, -1), 'tl': (0, 0)}


def sprite(w, h, anchor, m, amap=(), k=None, rects=None):  # SpriteX: frame f draws cell f % m; action a = K x frame
    ox, oy = anchor if isinstance(anchor, tuple) else (int(ANCHOR[anchor][0] * w), int(ANCHOR[anchor][1] * h))
    rects = rects or [(ox, oy, w, h)] * 2
    out = P('>iBBi', 0x53505258, 0x21, 0, m) + b''.join(P('>4i', i * w, 0, w, h) for i in range(m))
    nf, na, k = max(32, m), max(32, len(amap)), k or {}
    out += P('>i', nf)
    for f in range(nf):
        out += P('>7i', 1, len(rects), 0, oy, oy + h, ox, ox + w) + P('>4i', f % m, ox, oy, 0)
        out += b''.join(P('>4i', *r) for r in rects)
    out += P('>i', na)
    for a in range(na):
        n = k.get(a, k.get('*', 4))
        out += P('>iBi', n, 0, 0) + P('>%di' % n, *[amap[a] if a < len(amap) else a % nf] * n)
    return out


G, W, B = 0xFF606060, 0xFFFFFFFF, 0xFF2040A0
# (pack, ids, w, h, anchor, colours, options): options s=0 png only, a=action->frame map, k=frames per action,
# r=collision rects of every frame (default 2 x the frame bounds)
SPRITES = [
    ('r1', [5010010], 8, 8, 'tl', [0xFFC8A060], {}),
    ('r1', [5003001, 5003004, 5010013], 30, 18, 'bc', [G, W], {}),
    ('r1', [100003], 36, 36, 'c', [0xFF40A040, 0xFF80E080, G], {}),
    ('r1', [100004, 5010015], 30, 10, 'c', [G, 0xFFFFD000, 0xFFFFE060, 0xFFFFF0A0], {}),
    ('r1', [5003002], 240, 16, 'tl', [0x60000000], {}),
    ('r1', [5010011, 5010016, 5010019], 64, 20, 'c', [0xFF3060C0, 0xFF60A0FF], {}),
    ('r1', [5010012], 120, 22, 'c', [0xFF3060C0, 0xFF4080E0, 0xFF50A0FF], {}),
    ('r1', [5004001, 5010014], 8, 8, 'c', [W], {}),
    ('r1', [5002003], 48, 48, 'c', [0xC0FFD000], {'k': {0: 8}}),
    ('r1', [5010017], 16, 6, 'bc', [0x60000000], {}),
    ('r1', [5010018], 18, 4, (-9, -20), [0xFFFFFF00], {}),
    ('r1', ['sound'], 120, 40, 'c', [B], {}),
    ('r1', ['mainMenuBg1'], 240, 320, 'tl', [0xFF102040], {}),
    ('r1', ['gameLogo'], 140, 60, 'c', [0xFFE0A020], {}),
    ('r1', ['nums'], 8, 12, 'tl', [W] * 11, {'s': 0}),
    # player: actions 0-23 = 4 directions x (empty, empty, full, full, spit, slide), 24 blink, 25 ambush, 26 fire, 27 hit
    ('r6', [600001], 12, 14, 'bc', [0xFF3070FF, 0xFF9040E0, 0xFFFF80C0, 0xFF40E0E0, W, 0xFFFFFF00, 0xFFFF8000,
                                   0xFF800000], {'a': [0, 0, 1, 1, 2, 3] * 4 + [4, 5, 6, 7]}),
    ('r6', [600002], 12, 14, 'bc', [0xFFFF4040] * 8, {'s': 0}),
    ('r9', [900005], 14, 14, 'bc', [W], {'k': {16: 1}}),  # monster 1: passive; 16 = attack, one hit
    ('r9', [900006], 14, 14, 'bc', [0xFFFF8000], {'k': {16: 1}}),  # monster 2: chases
    ('r9', [900007], 14, 14, 'bc', [0xFFFF00FF], {'k': {16: 1}}),  # monster 3: chases, opens the exit when spat at it
    ('r9', [900008], 64, 16, 'bl', [0xFF600000, 0xFFFFFF00, 0xFF00FF00], {}),  # exit: closed, opening, open
    ('r9', [900009], 16, 16, 'bl', [0xFF00FFFF], {}),  # pickup
    ('r9', [900001], 16, 16, 'bl', [0xFFB05030, 0xFFFFA060, 0x00000000], {'a': [0, 2, 1, 0, 0, 0]}),  # brick: 3 whole
    ('r9', [900010], 16, 16, 'bl', [0xFF404040, 0xFFFF8000, 0xFFFFFF00], {'a': [0, 1, 2, 1]}),  # bomb: 0 off, 2 burns
    ('r9', [900011, 900012], 6, 6, 'c', [0xFFFFA000], {}),
    ('r9', [900013], 32, 32, 'c', [0x80FF0000], {}),
    ('r12', [120201], 8, 12, 'tl', [W] * 11, {'s': 0}),
    ('r12', [120202, 120203], 24, 24, 'c', [0xFF808000, 0xFFFFD000, 0xFFFFF080], {}),
    ('r12', [120204], 60, 14, 'tl', [0xFF4060A0], {}),
    ('r12', [120206], 8, 12, 'tl', [W] * 21, {}),
    ('r12', [120208], 200, 100, 'c', [0xE0203050], {'r': [(-96, -46, 192, 60), (-96, 18, 192, 28)]}),
    ('r12', [120209], 32, 32, 'bl', [G, 0xFF808080, W, 0xFFFF8000, 0xFFFF00FF, W, 0xFFFF8000, 0xFFFF00FF], {}),
    ('r12', [120210], 8, 12, 'tl', [W] * 10, {'s': 0}),
    ('r14', [1400001], 90, 10, 'tl', [G, 0xFF00C000], {}),
    ('r14', [1400002, 1400004], 12, 12, 'c', [0xFFFF4040], {}),
    ('r14', [1400003], 80, 12, 'tl', [G, 0xFFE02020, 0xFFFFD000, 0xFFFF8000], {'r': [(0, 0, 80, 6), (0, 6, 80, 6)]}),
    ('r16', [1600001], 120, 40, 'c', [0xE0304060], {}),
    ('r16', [1600002], 8, 8, 'c', [0xFFFFFF00], {}),
    ('r22', [220001, 220002, 220003, 220004], 300, 320, 'tl', [0xFF305080], {}),  # backgrounds, scrolled up to 60 px left
    ('r22', [220101], 60, 60, 'c', [0xFF30A030, 0xFF3060C0, 0xFFC06030], {}),
    ('r22', [220102], 8, 10, 'tl', [0xFFFFD000] * 11, {}),
    ('r22', [220103], 8, 10, 'tl', [W] * 10, {'s': 0}),
    ('r22', [220104], 8, 10, 'tl', [W] * 11, {'s': 0}),
    ('r26', [1100001, 1100002, 1100003, 1100004, 1100005, 2611004, 2611005, 2611006, 2611007, 2611009, 2611010,
             2611011, 2611012], 16, 16, 'bc', [0x80FFFFFF], {}),
    ('r26', [2611008], 20, 20, 'bc', [0x60FFFF00], {}),
    ('r26', [2611013], 8, 3, (-4, -18), [0xFFFF0000, 0xFF00FF00], {}),
    ('r26', [2611014], 20, 20, 'c', [0xFFFFFFFF], {}),
]
TILES = {'.': (0, 0), '#': (1, 1), '^': (2, 3)}  # map char -> (tileset cell, terrain: 1 wall, 3 hurts)
TILESETS = [[0xFF203820, 0xFF808080, 0xFFC02020], [0xFF202848, 0xFF7080A0, 0xFFC02020],
            [0xFF382818, 0xFFA08060, 0xFFC02020]]
for ch, cols in enumerate(TILESETS):
    SPRITES.append(('r7', [700001 + ch], 16, 16, 'tl', cols, {}))
SPLASH = [('GLogo', 120, 60), ('yes', 40, 20), ('no', 40, 20), ('yesorno', 160, 30), ('line', 16, 2),
          ('bg', 240, 320), ('logo51', 40, 40), ('logo52', 40, 40), ('last', 160, 80)] + \
         [('logo%d' % i, 40, 40) for i in range(6)]


def midi(notes):  # format 0, one track, 96 ticks a quarter
    ev = b'\x00\xc0\x00' + b''.join(bytes([0, 0x90, n, 100, 48, 0x80, n, 0]) for n in notes) + b'\x00\xff\x2f\x00'
    return b'MThd' + P('>IHHH', 6, 0, 1, 96) + b'MTrk' + P('>I', len(ev)) + ev


def wav(period):  # 0.1 s of 8-bit mono 8 kHz square wave
    data = bytes(0xA0 if (i // period) % 2 else 0x60 for i in range(800))
    return b'RIFF' + P('<I', 36 + len(data)) + b'WAVEfmt ' + P('<IHHIIHH', 16, 1, 1, 8000, 8000, 1, 8) + \
        b'data' + P('<I', len(data)) + data


def utf(s):
    b = s.encode('utf-8')
    return P('>H', len(b)) + b


TEXTS = {1: '欢迎来到奶牛人快跑！', 5: '先来认识一下屏幕。', 20: '这里是肚子里的怪物。', 25: '这里是本关剩余时间。',
         30: '这是体力和能量。', 40: '时间用完就失败了。', 55: '用方向键移动：', 60: '按4向左走。', 61: '按6向右走。',
         62: '按2向上走。', 63: '按8向下走。', 70: '按5埋伏，怪物靠近就会被吞下。', 71: '肚子里有怪物时按5，把它吐出去。',
         72: '把紫红色怪物吐向出口，出口就会打开。', 80: '现在按5试试埋伏吧！', 100: '走进绿色的出口就过关了！',
         200: '前面有怪物，小心！', 201: '奶牛人出发了！'}
# level templates: rows of the 20 x 26 map ('#' wall, '.' floor, '^' hurts), the key monster's patrol, pickups
BASE = ['#' * 20, '#' + '.' * 18 + '#', '#' + '.' * 18 + '#', '#' * 7 + '.' * 6 + '#' * 7] + ['#' + '.' * 18 + '#'] * 21 \
    + ['#' * 20]
TEMPLATES = [  # (cells to set: (char, col0, row0, col1, row1)), key monster patrol, pickups (col, row, kind)
    ([('#', 7, 8, 9, 8), ('#', 12, 8, 14, 8), ('#', 5, 13, 14, 13), ('^', 14, 19, 17, 22)], [(10, 9), (13, 9)],
     [(3, 5, 4), (15, 5, 3)]),
    ([('#', 1, 13, 14, 13), ('^', 2, 9, 5, 10), ('^', 15, 20, 17, 22)], [(8, 7), (12, 7)], [(16, 10, 4)]),
    ([('#', 6, 14, 6, 21), ('^', 10, 16, 12, 18), ('#', 3, 8, 16, 8)], [(9, 10), (14, 10)], [(2, 20, 5)]),
]
CHASERS = [(16, 16), (3, 11), (16, 11), (8, 20)]
ENEMIES = [(1, 0, 1, 2, 48, 48, 48, 48, 60, 900005, 900005, 0, 1), (2, 1, 1, 1, 64, 64, 64, 64, 60, 900006, 900006, 0, 1),
           (3, 1, 1, 1, 48, 48, 48, 48, 60, 900007, 900007, 0, 1)]


def level(ch, lv):
    rows = [list(r) for r in BASE]
    cells, patrol, pickups = TEMPLATES[(lv - 1) % 3]
    for c, x0, y0, x1, y1 in cells:
        for y in range(y0, y1 + 1):
            rows[y][x0:x1 + 1] = c * (x1 - x0 + 1)
    tmap = utf('map') + P('>3i', 26, 20, 1) + b''.join(
        P('>h', (TILES[c][0] + 1) << 8 | TILES[c][1]) for r in rows for c in r)
    first = (ch, lv) == (1, 1)
    out = (P('>hhhhhhb', 2, 5, 1, 1, 51, 11, 0) + P('>hhhhhb', 6, -1, 1, 55, 1, 1) if first else P('>h', 0))
    # trigger set 5: run /r29/11.sse once; 1_1's guard 1 = the lift's box, its set 6 sets the bomb off
    out += (P('>hh6?', 1, 1, False, True, True, True, True, False) if first else P('>h', 0))
    out += P('>h', 1) + P('>hhhhb', 1, 23, 5 if first else 0, 0, 4)  # spawn bounds key 1 = cell (1,23)
    out += P('>h7i', 7, 900005, 900006, 900007, 900008, 900009, 900001, 900010)
    portal = P('>hhihBhBbbhhhhhB', 14, 1, 900008, 1, 0, 1, 1, 1, 0, 1, 2, 8, 1, 0, 1)  # exit at cells (8..11, 1)
    ent = lambda cls, sid, fb, grp, wps, more: P('>hhhihBhBbbh', 1, cls, 1, sid, fb, 0, 1, 1, grp, 0, len(wps)) + \
        b''.join(P('>3h', 2, x, y) for x, y in wps) + P('>hB', 0, 1) + more if first else P('>h', 0)
    out += ent(12, 0, 1, 0, [(1, 19), (2, 21)], P('>hh', 6, 1)) + P('>h', 1) + portal  # lift zone: cells (1..2, 19..21)
    out += ent(17, 900001, 1, 2, [(17, 16)], P('>4b', 0, 1, 0, 3)) + P('>h', 0) * 3  # brick switch (17,16): wall until hit
    out += ent(55, 900010, 1, 2, [(10, 18)], P('>?b?5b', True, 1, False, 0, 0, 20, 20, 1)) + P('>h', 0) * 3  # bomb (10,18)
    out += ent(88, 0, 1, 0, [(14, 4), (18, 5)], P('>6h', 1, 1, 17, 6, 1, 1) + P('>4h?', 1, 1, 1, 200, False))
    out += P('>?b', True, 1)  # spawner: a passive monster at (17,6) while the player is in cells (14..18, 5..6)
    mons = [(1, 3, patrol), (2, 1, [(4, 16), (5, 16)])] + [(3 + i, 2, [CHASERS[i]]) for i in range(
        min(4, (lv - 1) // 6 + ch - 1))]
    out += P('>h', len(mons)) + b''.join(P('>hhbbbh?h', n, e, 0, 4, 1, 0, True, len(pt)) + b''.join(
        P('>hh', *p) for p in pt) for n, e, pt in mons)
    out += P('>h', len(pickups)) + b''.join(P('>hhhib', i + 1, x, y, 900009, k) for i, (x, y, k) in enumerate(pickups))
    put('r3/level%d_%d' % (ch, lv), out)
    put('r3/map%d_%d' % (ch, lv), tmap)


if __name__ == '__main__':
    for pack, ids, w, h, anchor, cols, o in SPRITES:
        for i in ids:
            put('%s/%s.png' % (pack, i), png(w, h, cols))
            if o.get('s', 1):
                put('%s/%s.sprite' % (pack, i), sprite(w, h, anchor, len(cols), o.get('a', ()), o.get('k'), o.get('r')))
    for name, w, h in SPLASH:
        put('r0/%s.png' % name, png(w, h, [0xFF3050A0]))
    put('r0/sound.mid', midi([60, 64, 67, 72]))
    put('r4/menu.mid', midi([60, 62, 64, 65, 67, 69, 71, 72]))
    for name, period in [('mf', 8), ('tu', 12), ('fit', 6), ('begin', 10)]:
        put('r4/%s.wav' % name, wav(period))
    put('r15/enemyData.std', P('>h', len(ENEMIES)) + b''.join(P('>9h2i2h', *e) for e in ENEMIES))
    put('r15/QuestionData.std', P('>h', 54) + b''.join(P('>h', c * 100 + l) + utf('%d-%d' % (c, l)) + P('>hbb', 10, 0, 0)
                                                        for c in range(1, 4) for l in range(1, 19)))
    put('r15/dlg1_1.std', P('>h', len(TEXTS)) + b''.join(P('>hb', i, 1) + utf(t) for i, t in TEXTS.items()))
    for c in range(1, 4):
        for l in range(1, 19):
            level(c, l)
    keys = b''.join(utf(s) for s in ['300100', '0', 'http://service.example/cmgcenter', '3001', 'cowrun2010'])
    put('key.k', P('>h', len(keys)) + b''.join(bytes([b, 0]) for b in keys))
    put('res/p.png', png(120, 108, [0xFF808080]))
