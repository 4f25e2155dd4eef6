#!/usr/bin/env python3
"""Writes the placeholder resources into src/main/resources (Python 3, stdlib only):

  png/240x320.jAni   sheet data read by SpriteSheet.loadResource (blank art, text labels)
  png/title.png      blank 1x1 PNG shown on the loading screen
  snd/00..03.mid     silent single-track MIDI files

Run: python3 make_resources.py
"""
import os
import struct
import zlib

HERE = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'main', 'resources')

# ---------------------------------------------------------------------------------------------
# textLines (section 2). Rows 0, 2 and 7 are read by the code; rows 1, 3 and 4 are only shown
# by type-4 text elements below.
ROW0 = ["01New Game", "02Sound", "", "04Help", "05About", "06Exit", "ON", "OFF",
        "", "", "", "", "", "14Records", "", "16Continue", "", "", "", "", "", "22-"]
ROW1 = ["New Game", "Continue", "Sound", "Records", "Help", "About", "Exit"]  # menu label k
ROW2 = (["About", "", "Placeholder build.", "Art, sound and text", "are not included.",
         "This line is long enough to be wrapped onto more than one line of the page."]
        + ["Line %d" % i for i in range(1, 17)])  # more lines than the page shows: it scrolls
ROW3 = [str(d) for d in range(10)]  # digit font
ROW4 = ["Main Menu", "Title", "Side 1", "Side 2", "Map", "Battle", "Dialog", "Records",
        "Help 1", "Help 2", "Help 3", "Help 4", "Unit", "^", "v"]
ROW7 = ["", "", "07Stage 1", "08Stage 2", "09Stage 3", "10Stage 4", "11Stage 5"]
TEXT = [ROW0, ROW1, ROW2, ROW3, ROW4, [], [], ROW7]

# ---------------------------------------------------------------------------------------------
# Range tree (section 3): frame count of every animation, group by group.
ANIMS = [
    [1],                                    # 0  unused; holds the lowest frame (baseIndex)
    [5],                                    # 1  main menu
    [2],                                    # 2  intro wipe
    [1, 5],                                 # 3  title / story pages
    [1, 1],                                 # 4  side select
    [6, 4, 6, 4, 1, 7, 2, 1, 1, 1, 2],      # 5  world map
    [1, 1],                                 # 6  dialog frame
    [2, 2, 2, 2, 2, 2],                     # 7  dialog portraits
    [4, 9, 9, 1, 4],                        # 8  item screen, digit fonts
    [4, 3, 4, 5],                           # 9  unit stats
    [4, 3, 1, 1, 1, 2],                     # 10 confirm overlays
    [8, 1, 2, 1],                           # 11 reward panel
    [16],                                   # 12 battle backgrounds
    [2, 1, 1, 1, 1, 6, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1],  # 13 battle HUD
    [6],                                    # 14 link overlay
    [1, 2, 1, 1],                           # 15 banners
    [3] + [1] * 10,                         # 16 dialog pages, side 0 (stage 1 has three lines)
    [1] * 11,                               # 17 dialog pages, side 1
    [1, 1, 2, 1, 1],                        # 18 records
    [1, 3, 1, 1, 1],                        # 19 help / about (topic 0 has three pages)
    [1],                                    # 20 unused
    [2] * 23,                               # 21 unit animations
    [2, 2, 2, 5, 2, 2, 2, 2, 2, 2, 2],      # 22 effect animations
    [1],                                    # 23 unused
    [16],                                   # 24 unit portraits
]

BLANK = [0] * 8
POOL = 32          # elements[0..31] are blanks; a blank frame is the range 4..4
BLANK_FRAME = 4


def blanks(n):
    return [list(BLANK) for _ in range(n)]


def pt(x, y):
    """A logic element: type 0 (draws nothing) with x, y in [2], [3]."""
    return [0, 0, x, y, 0, 0, 0, 0]


def text(row, line, dx, dy, rgb=0xFFFFFF):
    """Type 4: textLines[row][line] drawn TOP|LEFT at (dx, dy) in colour rgb."""
    hi = rgb >> 8
    if hi >= 0x8000:
        hi -= 0x10000
    return [4, row, dx, dy, line, 1, 0, 0, hi, 0, rgb & 0xFF]


def fill(x, y, w, h, rgb):
    """Type 6: filled rectangle."""
    hi = rgb >> 8
    if hi >= 0x8000:
        hi -= 0x10000
    return [6, x, y, w, h, hi, rgb & 0xFF, 0]


WHITE, YELLOW, GREEN, BLACK = 0xFFFFFF, 0xFFFF00, 0x00FF00, 0x000000


def lst(n, **items):
    """A list of n blanks with some entries replaced: lst(5, e4=[...])."""
    out = blanks(n)
    for k, v in items.items():
        out[int(k[1:])] = v
    return out


def frame_lists():
    L = {}
    # 1: main menu. (1,0,0): gridPoints at 2..4, arrows 7..9. (1,0,1,k) highlighted and
    # (1,0,2,k) plain labels; (1,0,3,i) volume bars; (1,0,4) base: clear + title.
    L[1, 0, 0] = lst(10, e2=pt(60, 140), e3=pt(60, 170), e4=pt(60, 200))
    L[1, 0, 1] = [text(1, k, 0, 0, YELLOW) for k in range(7)]
    L[1, 0, 2] = [text(1, k, 0, 0, WHITE) for k in range(7)]
    L[1, 0, 3] = [fill(150 + 12 * i, 202, 8, 12, GREEN) for i in range(5)]
    L[1, 0, 4] = [fill(0, 0, 240, 320, BLACK), text(4, 0, 60, 80, WHITE)]
    # 3, 4: title and side select (whole-frame draws only)
    L[3, 0, 0] = [text(4, 1, 20, 20)]
    L[4, 0, 0] = [text(4, 2, 20, 20)]
    L[4, 1, 0] = [text(4, 3, 20, 20)]
    # 5: world map
    e = {'e%d' % (6 + i): pt(40 + 8 * i, 304) for i in range(4)}
    e.update({'e%d' % (10 + i): pt(140 + 8 * i, 304) for i in range(10)})
    L[5, 0, 0] = lst(20, **e)
    xs = [20 + 25 * i for i in range(9)]
    L[5, 0, 3] = [[0, x, 280 if i % 2 == 0 else 250, 280 if i % 2 == 0 else 250, 0, 0, 0, 0]
                  for i, x in enumerate(xs)]
    L[5, 2, 3] = [[0, x, 180 if i % 2 == 0 else 150, 180 if i % 2 == 0 else 150, 0, 0, 0, 0]
                  for i, x in enumerate(xs)]
    e = {'e%d' % (3 + i): pt(20 + 30 * i, 60) for i in range(6)}
    L[5, 4, 0] = lst(9, e1=pt(200, 60), **e)
    L[5, 6, 0] = lst(4, e2=pt(120, 160))
    e = {'e%d' % (3 + i): pt(150 + 8 * i, 30) for i in range(5)}
    L[5, 10, 0] = lst(16, e8=pt(20, 30), e10=pt(100, 30), **e)
    for f in range(4):
        L[5, 1, f] = [text(4, 4, 20, 20)]
        L[5, 3, f] = [text(4, 4, 20, 20)]
    # 8: item screen positions; digit fonts (8,4,0..3)
    e = {}
    for i in range(6):
        e['e%d' % (45 + i)] = pt(150 + 8 * i, 20)
    for i in range(3):
        e['e%d' % (42 + i)] = pt(200 + 8 * i, 40)
        e['e%d' % (36 + i)] = pt(150 + 8 * i, 100)
        e['e%d' % (33 + i)] = pt(150 + 8 * i, 120)
    e['e39'] = pt(30, 60)
    for j, base in enumerate((31, 29, 27, 25, 23)):
        for i in range(2):
            e['e%d' % (base + i)] = pt(150 + 8 * i, 140 + 20 * j)
    e['e11'] = pt(100, 100)
    e['e12'] = pt(100, 120)
    L[8, 0, 0] = lst(52, **e)
    # element 10 and 11 overlaid make "10"
    L[8, 4, 0] = [text(3, d, 0, 0) for d in range(10)] + [text(3, 1, 0, 0), text(3, 0, 6, 0)]
    for f in (1, 2, 3):
        L[8, 4, f] = [text(3, d, 0, 0) for d in range(10)]
    # 9: unit stats
    e = {}
    for tier in range(4):
        for d in range(2):
            e['e%d' % (20 + tier * 2 + d)] = pt(150 + 8 * d, 200 + 20 * tier)
    L[9, 0, 0] = lst(28, **e)
    e = {'e%d' % (7 + i): pt(150 + 8 * i, 120) for i in range(5)}
    e.update({'e%d' % (12 + i): pt(150 + 8 * i, 140) for i in range(4)})
    L[9, 1, 0] = lst(16, e2=pt(100, 100), **e)
    # 10: confirm overlays
    e = {'e%d' % (6 + i): pt(150 + 8 * i, 120) for i in range(5)}
    e.update({'e%d' % (11 + i): pt(150 + 8 * i, 140) for i in range(2)})
    e.update({'e%d' % (13 + i): pt(150 + 8 * i, 160) for i in range(7)})
    L[10, 0, 0] = lst(20, e2=pt(100, 100), **e)
    L[10, 1, 0] = lst(12, **{'e%d' % (3 + i): pt(40 + 20 * i, 180) for i in range(9)})
    # 11: reward panel
    L[11, 0, 0] = lst(17, e14=pt(40, 200), e15=pt(120, 200), e16=pt(200, 200))
    e = {'e%d' % (3 + i): pt(150 + 8 * i, 60) for i in range(5)}
    L[11, 0, 2] = lst(12, e8=pt(100, 60), **e)
    # 12: battle backgrounds
    for f in range(16):
        L[12, 0, f] = [text(4, 5, 4, 4)]
    # 13: battle HUD
    L[13, 0, 0] = [pt(40, 110), pt(40, 140), pt(80, 110), pt(160, 110), pt(200, 140),
                   pt(200, 110)]
    L[13, 0, 1] = [[0, 0, 0, 0, 0, 0, 100, 0]]       # [6] = cScale divisor
    L[13, 1, 0] = [[0, 0, 0, 0, 0, 0, 0, 10], text(4, 13, -3, 0, YELLOW)]  # [7] cursor height
    L[13, 2, 0] = [[0, 0, 0, 0, 0, 0, 20, 20], text(4, 14, -3, 0, YELLOW)]
    L[13, 6, 0] = lst(7, e2=pt(0, -12), e3=pt(8, -12), e4=pt(20, -12), e5=pt(28, -12),
                      e6=pt(36, -12))
    L[13, 6, 1] = [[0, 0, 0, 0, 0, 0, 40, 4]]        # HP bar width, height
    L[13, 9, 0] = lst(4, e1=pt(0, 0), e2=pt(8, 0), e3=pt(16, 0))
    L[13, 13, 0] = [[0, 0, 0, 0, 0, 0, 30, 24]]      # spriteSize
    # 16, 17: dialog pages
    for g in (16, 17):
        for a in range(11):
            L[g, a, 0] = [text(4, 6, 20, 240)]
    L[16, 0, 1] = [text(4, 6, 20, 240)]
    L[16, 0, 2] = [text(4, 6, 20, 240)]
    # 18: records. (18,0,0,5) viewport; (18,2,0,3..10) digit offsets, [7] of 10 row step.
    L[18, 0, 0] = [fill(0, 0, 240, 320, BLACK), text(4, 7, 20, 20), BLANK[:], BLANK[:],
                   BLANK[:], [0, 20, 60, 200, 220, 0, 0, 0]]
    L[18, 1, 0] = [fill(0, 0, 240, 320, BLACK), text(4, 7, 20, 20)]
    xs = [40, 48, 80, 88, 120, 128, 160, 168]
    L[18, 2, 0] = blanks(3) + [pt(x, 0) for x in xs]
    L[18, 2, 0][10][7] = 4
    # 19: help / about background (19,0,0,0..3), zoneData (19,0,0,4); help pages
    L[19, 0, 0] = [fill(0, 0, 240, 320, BLACK), BLANK[:], BLANK[:], BLANK[:],
                   [0, 20, 40, 200, 240, 0, 0, 0]]
    for c in range(1, 5):
        L[19, c, 0] = [text(4, 7 + c, 20, 20)]
    L[19, 1, 1] = [text(4, 8, 20, 60)]
    L[19, 1, 2] = [text(4, 8, 20, 100)]
    return L


UNIT = [text(4, 12, -12, 0), [0, 0, 16, 0, 0, 0, 32, 32]]  # shared by every group-21 frame


def build():
    L = frame_lists()
    G = len(ANIMS)
    na = sum(len(a) for a in ANIMS)
    nf = sum(sum(a) for a in ANIMS)
    n = G + na + nf
    rs, re = [0] * n, [0] * n
    els = blanks(POOL)
    unit_start = None
    ai, fi = G, G + na
    for g, counts in enumerate(ANIMS):
        rs[g], re[g] = ai, ai + len(counts) - 1
        for a, frames in enumerate(counts):
            rs[ai], re[ai] = fi, fi + frames - 1
            for f in range(frames):
                if (g, a, f) in L:
                    s = len(els)
                    els += L[g, a, f]
                    rs[fi], re[fi] = s, len(els) - 1
                elif g == 21:
                    if unit_start is None:
                        unit_start = len(els)
                        els += UNIT
                    rs[fi], re[fi] = unit_start, unit_start + len(UNIT) - 1
                else:
                    rs[fi] = re[fi] = BLANK_FRAME
                fi += 1
            ai += 1
    used = set(L) - {(g, a, f) for g, c in enumerate(ANIMS) for a, k in enumerate(c)
                     for f in range(k)}
    assert not used, used
    return rs, re, nf, els


def jani():
    rs, re, nf, els = build()
    out = bytearray()
    out += struct.pack('>h', 5)                       # sections 2..6; no image section
    out += struct.pack('>bh', 2, len(TEXT))
    for row in TEXT:
        out += struct.pack('>h', len(row))
        for s in row:
            b = s.encode('ascii')
            out += struct.pack('>H', len(b)) + b      # writeUTF, ASCII only
    out += struct.pack('>bh', 3, len(rs)) + struct.pack('>%dh' % len(rs), *rs)
    out += struct.pack('>h', len(re)) + struct.pack('>%dh' % len(re), *re)
    out += struct.pack('>bh', 4, nf) + bytes([1] * nf)   # frame durations
    out += struct.pack('>bh', 5, nf) + bytes(nf)         # frame flags
    out += struct.pack('>bh', 6, len(els))
    for e in els:
        out += struct.pack('>h', len(e)) + struct.pack('>%dh' % len(e), *e)
    return bytes(out)


def png(w, h):
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xFFFFFFFF)
    raw = b''.join(b'\0' + b'\0\0\0' * w for _ in range(h))   # black RGB rows
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


# Format 0, one track, 96 ticks per quarter; the track holds only End of Track.
MIDI = b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', 4) + b'\x00\xff\x2f\x00'


def write(rel, data):
    path = os.path.join(HERE, rel)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as fh:
        fh.write(data)
    print('%-18s %6d bytes' % (rel, len(data)))


if __name__ == '__main__':
    write('png/240x320.jAni', jani())
    write('png/title.png', png(1, 1))
    for i in range(4):
        write('snd/%02d.mid' % i, MIDI)
