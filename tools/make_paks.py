#!/usr/bin/env python3
"""Writes the game's resources into src/main/resources: the five .pak files and two PNGs.

The art is placeholder: every image is a plain one-colour rectangle, an indexed PNG whose size
fits how the code draws it, coloured by its role. Texts are short neutral placeholders.
Pak layout (read by Assets): big-endian unsigned short count, count+1 int offsets from the start
of the data, then the entries.
"""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(__file__), '..', 'src', 'main', 'resources')

HUD, PLAYER, PLATFORM, HAZARD, ITEM, EFFECT, MENU, WORLD, TEXTBOX, LABEL = (
    0x707070, 0x3060E0, 0x8B5A2B, 0xD03030, 0xE0C020, 0x808080, 0x40A040, 0x9060C0, 0xC8B080, 0xF0F0F0)
TILES = [0x203850, 0x285030, 0x503028, 0x383838, 0x302050]


def png(w, h, rgb):
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    raw = b''.join(b'\0' + bytes(w) for _ in range(h))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0))
            + chunk(b'PLTE', rgb.to_bytes(3, 'big')) + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def pak(name, entries):
    offsets, at = [], 0
    for e in entries:
        offsets.append(at)
        at += len(e)
    offsets.append(at)
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(struct.pack('>H', len(entries)) + b''.join(struct.pack('>I', o) for o in offsets) + b''.join(entries))


def images(count, sizes, default=(8, 8, HUD)):
    out = []
    for i in range(count):
        w, h, rgb = sizes.get(i, default)
        out.append(png(w, h, rgb))
    return out


def tile_map(cols=11, rows=19, cell=12):
    return bytes([cols, rows, cell, cell]) + bytes((r + c) % 2 for r in range(rows) for c in range(cols))


def main_pak():
    s = {77: (40, 14, LABEL), 128: (100, 40, MENU), 151: (120, 50, HAZARD), 170: (40, 14, LABEL), 119: (40, 14, LABEL),
         117: (176, 16, HUD), 121: (39, 3, LABEL), 81: (60, 8, LABEL), 28: (3, 4, ITEM), 132: (21, 3, ITEM),
         133: (30, 5, HUD), 134: (30, 5, ITEM), 169: (176, 160, WORLD), 35: (80, 20, MENU), 36: (80, 20, MENU),
         37: (80, 20, MENU), 97: (10, 10, PLAYER), 114: (10, 8, LABEL), 115: (10, 8, LABEL), 29: (6, 6, LABEL),
         135: (4, 4, ITEM), 147: (40, 10, MENU), 148: (40, 10, MENU), 118: (60, 40, WORLD)}
    for i in range(30, 35):
        s[i] = (100, 20, LABEL)
    for i in (82, 83, 84, 161, 162, 163):
        s[i] = (30, 20, MENU)
    for i in list(range(153, 161)) + list(range(106, 114)) + list(range(137, 142)) + [104, 129, 130] + list(range(164, 169)):
        s[i] = (14, 18, PLAYER)
    for t, tile in zip(TILES, (85, 1, 47, 14, 62)):
        s[tile] = (24, 12, t)
    for base in (86, 2, 48, 15, 63):
        s[base] = (44, 8, PLATFORM)
    for inc, n in ((87, 3), (3, 3), (49, 5), (16, 3), (67, 3)):
        for b in range(n):
            s[inc + b] = (32, 8, PLATFORM)
    for buff in (90, 6, 54, 19, 70):
        s[buff] = s[buff + 1] = (32, 8, PLATFORM)
    for spikes in (92, 8, 56, 21):
        s[spikes] = (32, 8, HAZARD)
    for b in range(3):
        s[64 + b] = (32, 12, HAZARD)
    for hop in (93, 9, 57, 22, 72):
        for b in range(3):
            s[hop + b] = (32, 8, PLATFORM)
    for ceiling in (96, 12, 60, 25, 75):
        s[ceiling] = (176, 8, HAZARD)
    for i in range(42, 47):
        s[i] = (18, 18, PLATFORM)
    s[149] = s[150] = (32, 8, PLATFORM)
    s[105] = (32, 8, PLATFORM)
    for i in range(122, 127):
        s[i] = (32, 8, PLATFORM)
    for i in range(38, 42):
        s[i] = (36, 8, PLATFORM)
    for item in (116, 127, 136, 0, 152, 131, 102, 61, 120, 103, 13, 27, 76, 26):
        s[item] = (10, 10, ITEM)
    for i in list(range(142, 147)) + list(range(98, 102)):
        s[i] = (4, 4, EFFECT)
    entries = images(176, s)
    for index in (175, 171, 173, 172, 174):
        entries[index] = tile_map()
    return entries


def word_pak():
    s = {i: (7, 10, LABEL) for i in range(10)}
    s.update({10: (40, 40, PLAYER), 11: (8, 8, ITEM), 12: (40, 40, MENU), 13: (8, 8, ITEM), 14: (24, 31, TEXTBOX),
              15: (5, 5, TEXTBOX), 16: (42, 28, TEXTBOX), 17: (5, 5, TEXTBOX), 18: (8, 8, ITEM), 19: (10, 8, TEXTBOX),
              20: (116, 8, TEXTBOX), 21: (30, 56, TEXTBOX), 26: (30, 18, MENU), 27: (60, 20, ITEM), 28: (30, 14, LABEL),
              29: (50, 20, MENU), 30: (30, 20, MENU), 31: (12, 12, LABEL), 32: (20, 20, MENU), 33: (50, 16, MENU),
              34: (40, 20, MENU), 35: (40, 20, LABEL), 36: (40, 18, MENU), 37: (40, 18, HAZARD), 38: (12, 12, LABEL)})
    for i in range(22, 26):
        s[i] = (20, 14, LABEL)
    return images(39, s)


def high_pak():
    s = {0: (30, 12, LABEL), 32: (120, 30, MENU), 33: (120, 30, MENU), 34: (60, 12, LABEL), 35: (16, 16, TEXTBOX),
         36: (30, 12, LABEL)}
    for i in range(1, 27):
        s[i] = (10, 12, LABEL)
    for i in range(27, 32):
        s[i] = (15, 15, ITEM)
    return images(37, s)


def text(t):
    return t.encode('utf-8')


def explain_pak():
    entries = [text('Text %d.' % i) for i in range(21)]
    entries[2] = text('Climb: hold select to charge, release to jump.')
    entries[3] = text('Descend: walk with left and right, drop onto platforms.')
    entries[4] = text('Last climb: reach the top.')
    entries[5] = text('Launcher: wait for the aim, then jump.')
    for kind in range(14):
        entries[6 + kind] = text('Item %d.' % kind)
    entries.append(text('Climb\nDescend\nLast climb'))
    return entries


def talk_pak():
    return [text('%d`Line one of talk %d.`Line two of talk %d.' % (i % 2, i, i)) for i in range(10)]


if __name__ == '__main__':
    os.makedirs(OUT, exist_ok=True)
    pak('main.pak', main_pak())
    pak('word.pak', word_pak())
    pak('high.pak', high_pak())
    pak('explain.pak', explain_pak())
    pak('talk.pak', talk_pak())
    for name, size in (('footprint.png', (6, 8, PLAYER)), ('downarrow.png', (12, 8, LABEL))):
        with open(os.path.join(OUT, name), 'wb') as f:
            f.write(png(*size))
