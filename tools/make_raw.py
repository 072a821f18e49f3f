#!/usr/bin/env python3
"""Writes the bundled raw resources: the four SQLite databases with the schema that
data/DBHelper.java reads and writes, holding the 20 built-in cards, the ten sentence cards of the
purchase rows and the dictionary words of these 30 cards; their placeholder files in
src/main/assets (one solid-colour picture per card, one short silent MP3 that all rows share); and
the gesture library res/raw/gestures in android.gesture's GestureStore format.
Run from the project root: python3 tools/make_raw.py"""
import colorsys
import os
import sqlite3
import struct
import zlib

RAW = "src/main/res/raw"
ASSETS = "src/main/assets"

CARD_DB = [
    "CREATE TABLE ZWORDDATA (Z_PK INTEGER PRIMARY KEY, ZIS_READ VARCHAR, ZSINAWEIBOREPOSTID VARCHAR, ZUPDATED_AT VARCHAR,"
    " ZPUBLIC_TIME VARCHAR, ZPUBLIC_TIME_NUM INTEGER, ZCARD_ID INTEGER, ZWORD VARCHAR, ZEXAMPLE VARCHAR, ZMEAN_CN VARCHAR,"
    " ZTHUMBNAIL_IMAGE_PATH VARCHAR, ZINTERPRET_CN VARCHAR, ZCARD_DESCRIPTION VARCHAR, ZIMAGE_PATH VARCHAR, ZWORD_AUDIO VARCHAR,"
    " ZACCENT VARCHAR, ZEXAMPLE_AUDIO VARCHAR, ZSENTENCE_ID INTEGER, ZIS_DELETE VARCHAR DEFAULT 'false')",
    "CREATE TABLE ZWORDID (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, Z_OPT INTEGER, ZREAD INTEGER, ZIS_READ VARCHAR,"
    " ZPUBLIC_TIME_NUM INTEGER, ZCARD_ID INTEGER, ZSINAWEIBOREPOSTID INTEGER, ZTHUMBNAIL VARCHAR, ZWORD VARCHAR)",
    "CREATE UNIQUE INDEX word_id_card_id ON ZWORDID (ZCARD_ID)",
    "CREATE TABLE ZUNCOMMONWORDS (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, Z_OPT INTEGER, ZWORD VARCHAR, ZADDTIME VARCHAR,"
    " ZCARD_ID INTEGER, ZUSER VARCHAR, ZISONSERVER INTEGER, ZSENTENCE_ID INTEGER, ZADDDAY VARCHAR, ZOPERATOR INTEGER)",
    "CREATE UNIQUE INDEX uncommon_word_index ON ZUNCOMMONWORDS (ZWORD, ZCARD_ID)",
    "CREATE TABLE ZFAVORITEWORDS (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, Z_OPT INTEGER, ZADDTIME VARCHAR, ZCARD_ID INTEGER,"
    " ZUSER VARCHAR, ZISONSERVER INTEGER)",
    "CREATE UNIQUE INDEX favorite_word_index ON ZFAVORITEWORDS (ZCARD_ID)",
]

DICTIONARY_DB = [
    "CREATE TABLE ZWORDDICTIONARY (Z_PK INTEGER PRIMARY KEY, ZID INTEGER, ZWORD_LEVEL_ID INTEGER, ZACCENT VARCHAR,"
    " ZMEAN_CN VARCHAR, ZWORD VARCHAR, ZPROTOTYPE VARCHAR)",
    "CREATE TABLE words_level_maps (Z_PK INTEGER PRIMARY KEY, ZID INTEGER, ZWORD_ID INTEGER, ZWORDLEVEL_ID INTEGER)",
    "CREATE TABLE ZWORDLEVELS (Z_PK INTEGER PRIMARY KEY, ZID INTEGER, ZNAME VARCHAR)",
    "CREATE TABLE ZCARDQUANQUAN (Z_PK INTEGER PRIMARY KEY, ZQ_ID INTEGER, ZCARD_ID INTEGER, ZZONE_Y1 INTEGER, ZZONE_X1 INTEGER,"
    " ZWORD_AUDIO VARCHAR, ZWORD VARCHAR, ZZONE_HEIGHT INTEGER, ZZONE_WIDTH INTEGER)",
    "CREATE UNIQUE INDEX card_quan_q_id ON ZCARDQUANQUAN (ZQ_ID)",
    "CREATE TABLE ZWORDQUANQUAN (Z_PK INTEGER PRIMARY KEY, ZMAX_QID INTEGER, ZCARD_ID INTEGER, ZWORD_QUANQUAN VARCHAR)",
]

USER_RECORD_DB = [
    "CREATE TABLE ZWORDSEARCH (Z_PK INTEGER PRIMARY KEY, Z_SEARCH_COUNT INTEGER, ZWORD VARCHAR, ZBCOMMON INTEGER)",
    "CREATE TABLE ZGUESSWORD (Z_PK INTEGER PRIMARY KEY, ZCARD_ID INTEGER, Z_GUESS_TIME INTEGER, Z_GUESS_INDEX INTEGER,"
    " ZWORD VARCHAR, ZGUESS1 VARCHAR, ZGUESS2 VARCHAR, ZGUESS3 VARCHAR, ZFAILTH_COUNT INTEGER, ZPUBLIC_TIME VARCHAR)",
    "CREATE TABLE ZNEWLOGINUSER (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, Z_OPT INTEGER, ZUSER VARCHAR, ZSESSION VARCHAR,"
    " ZLOGINTYPE INTEGER, ZMAX_UNCOMMONWORD_COUNT INTEGER, ZPASSWORD VARCHAR)",
    "CREATE UNIQUE INDEX new_login_user_id ON ZNEWLOGINUSER (ZUSER)",
]

PAY_DB = [
    "CREATE TABLE ZALIPAYCARDRECORDDATA (Z_PK INTEGER PRIMARY KEY, ZIS_READ VARCHAR, ZSINAWEIBOREPOSTID VARCHAR,"
    " ZUPDATED_AT VARCHAR, ZPUBLIC_TIME VARCHAR, ZCARD_ID INTEGER, ZWORD VARCHAR, ZEXAMPLE VARCHAR, ZMEAN_CN VARCHAR,"
    " ZTHUMBNAIL_IMAGE_PATH VARCHAR, ZINTERPRET_CN VARCHAR, ZCARD_DESCRIPTION VARCHAR, ZIMAGE_PATH VARCHAR,"
    " ZWORD_AUDIO VARCHAR, ZACCENT VARCHAR, ZEXAMPLE_AUDIO VARCHAR, ZSENTENCE_ID INTEGER)",
    "CREATE TABLE ZPAYUSER (Z_PK INTEGER PRIMARY KEY, ZDEVICEID VARCHAR, ZUSER VARCHAR)",
]


def make_db(name, statements, rows=()):
    path = os.path.join(RAW, name)
    if os.path.exists(path):
        os.remove(path)
    db = sqlite3.connect(path)
    for sql in statements:
        db.execute(sql)
    for sql, values in rows:
        db.execute(sql, values)
    db.commit()
    db.close()


# (word, accent, meaning, example sentence)
BUILT_IN_CARDS = [
    ("book", "buk", "n. a set of printed pages bound together", "I read a book at night."),
    ("cat", "kaet", "n. a small furry animal kept as a pet", "The cat sleeps on the chair."),
    ("dog", "dog", "n. an animal kept as a pet or for guarding", "Our dog likes to run in the park."),
    ("house", "haus", "n. a building where people live", "They live in a small house."),
    ("tree", "tri:", "n. a tall plant with a wooden trunk", "Birds sing in the tree."),
    ("water", "'wo:ta", "n. the clear liquid that falls as rain", "Please give me a glass of water."),
    ("sun", "san", "n. the star that gives the earth light", "The sun rises in the east."),
    ("moon", "mu:n", "n. the body that goes round the earth at night", "The moon is bright tonight."),
    ("bread", "bred", "n. food made from flour and baked", "She buys fresh bread every day."),
    ("chair", "tshea", "n. a seat for one person", "He sat on the chair by the door."),
    ("door", "do:", "n. what you open to go into a room", "Close the door, please."),
    ("flower", "'flaua", "n. the coloured part of a plant", "She put a flower in her hair."),
    ("garden", "'ga:dn", "n. a piece of land for growing plants", "We grow beans in the garden."),
    ("happy", "'haepi", "adj. feeling or showing pleasure", "The children are happy today."),
    ("light", "lait", "n. what makes things possible to see", "Turn on the light."),
    ("music", "'mju:zik", "n. sounds arranged to be pleasant to hear", "He listens to music on the bus."),
    ("orange", "'orindzh", "n. a round sweet fruit with a thick skin", "I drink orange juice for breakfast."),
    ("rain", "rein", "n. water that falls from the clouds", "The rain stopped at noon."),
    ("school", "sku:l", "n. a place where children learn", "My sister walks to school."),
    ("window", "'windau", "n. an opening in a wall to let in light", "Open the window, it is warm."),
]
SENTENCE_CARDS = [
    ("friend", "frend", "n. a person you know well and like", "A friend in need is a friend indeed."),
    ("travel", "'traevl", "v. to go from one place to another", "We travel by train every summer."),
    ("kitchen", "'kitshin", "n. the room where food is cooked", "Dinner is ready in the kitchen."),
    ("summer", "'sama", "n. the warmest season of the year", "Summer holidays start in July."),
    ("letter", "'leta", "n. a written message sent by post", "I wrote a letter to my grandmother."),
    ("market", "'ma:kit", "n. a place where people buy and sell goods", "We buy fruit at the market."),
    ("family", "'faemili", "n. parents and their children", "My family eats dinner together."),
    ("picture", "'piktsha", "n. a painting, drawing or photograph", "She drew a picture of the sea."),
    ("teacher", "'ti:tsha", "n. a person who teaches", "The teacher smiled at the class."),
    ("weekend", "wi:k'end", "n. Saturday and Sunday", "See you at the weekend."),
]
# Assets sit at the root of src/main/assets: CardImageLoader looks there under the path with its
# slashes turned into dots on internal storage, the other loaders under the path as it is. Audio
# rows name ".jiong", opened from the assets under the ".mp3" name.
AUDIO = "silence.jiong"

# The built-in cards: Z_PK 1-20, card ids 81-100 below the server's, published in January 2025,
# before any card the server lists. The shared clip is their sentence audio too, so the
# sentence-audio download has nothing to ask the server for them.
CARD_ROWS = [("INSERT INTO ZWORDDATA (Z_PK, ZIS_READ, ZUPDATED_AT, ZPUBLIC_TIME, ZPUBLIC_TIME_NUM, ZCARD_ID, ZWORD,"
              " ZEXAMPLE, ZMEAN_CN, ZTHUMBNAIL_IMAGE_PATH, ZINTERPRET_CN, ZCARD_DESCRIPTION, ZIMAGE_PATH, ZWORD_AUDIO,"
              " ZACCENT, ZEXAMPLE_AUDIO, ZIS_DELETE) VALUES (?, 'false', ?, ?, ?, ?, ?, ?, ?, ?, ?, '', ?, ?, ?, ?, 'false')",
              (pk, "202501%02d" % pk, "202501%02d" % pk, int("202501%02d" % pk), 80 + pk, word, example, meaning,
               "card_%d.png" % (80 + pk), meaning, "card_%d.png" % (80 + pk), AUDIO, accent, AUDIO))
             for pk, (word, accent, meaning, example) in enumerate(BUILT_IN_CARDS, start=1)]

# One purchase row for each of the ten amounts of the picker, holding the sentence card it unlocks
# (ZCARD_ID 0): unpaid ('false') until bought
PURCHASE_ROWS = [("INSERT INTO ZALIPAYCARDRECORDDATA (Z_PK, ZIS_READ, ZUPDATED_AT, ZPUBLIC_TIME, ZCARD_ID, ZWORD,"
                  " ZEXAMPLE, ZMEAN_CN, ZTHUMBNAIL_IMAGE_PATH, ZINTERPRET_CN, ZCARD_DESCRIPTION, ZIMAGE_PATH, ZWORD_AUDIO,"
                  " ZACCENT, ZEXAMPLE_AUDIO, ZSENTENCE_ID) VALUES (?, 'false', '20250101', '20250101', 0, ?, ?, ?, ?, ?, '',"
                  " ?, ?, ?, ?, ?)",
                  (i, word, example, meaning, "sentence_card_%d.png" % i, meaning, "sentence_card_%d.png" % i, AUDIO,
                   accent, AUDIO, i))
                 for i, (word, accent, meaning, example) in enumerate(SENTENCE_CARDS, start=1)]

DICTIONARY_ROWS = [("INSERT INTO ZWORDDICTIONARY (Z_PK, ZID, ZACCENT, ZMEAN_CN, ZWORD, ZPROTOTYPE) VALUES (?, ?, ?, ?, ?, '')",
                    (i, i, accent, meaning, word))
                   for i, (word, accent, meaning, example) in enumerate(BUILT_IN_CARDS + SENTENCE_CARDS, start=1)]


def png(width, height, rgb):
    rows = b"".join(b"\x00" + bytes(rgb) * width for _ in range(height))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))


def silent_mp3(frames=20):
    """Silent MPEG-1 Layer III frames (32 kbit/s, 44.1 kHz, mono: a 4-byte header and zeroed side
    info, 104 bytes a frame, about 26 ms each)."""
    return (b"\xff\xfb\x10\xc4" + bytes(100)) * frames


def make_assets():
    """A 320x240 picture per card, each in its own hue, and the silent clip that all rows share."""
    names = ["card_%d.png" % (80 + i) for i in range(1, 21)] + ["sentence_card_%d.png" % i for i in range(1, 11)]
    for i, name in enumerate(names):
        rgb = tuple(int(c * 255) for c in colorsys.hsv_to_rgb(i / len(names), 0.6, 0.85))
        with open(os.path.join(ASSETS, name), "wb") as f:
            f.write(png(320, 240, rgb))
    with open(os.path.join(ASSETS, AUDIO.replace(".jiong", ".mp3")), "wb") as f:
        f.write(silent_mp3())


# Each gesture is one stroke of (x, y) points, drawn 10 ms apart
GESTURES = {
    "next": [(0, 0), (50, 50), (0, 100)],           # ">"
    "prev": [(50, 0), (0, 50), (50, 100)],          # "<"
    "uncommon": [(0, 0), (0, 80), (50, 100), (100, 80), (100, 0)],   # "U"
    "navigator": [(0, 100), (0, 0), (100, 0), (100, 100), (0, 100)],  # a square
}


def stroke_points(corners, steps=10):
    points = []
    for (x0, y0), (x1, y1) in zip(corners, corners[1:]):
        for i in range(steps):
            points.append((x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps))
    points.append(corners[-1])
    return points


def make_gestures():
    out = struct.pack(">hi", 1, len(GESTURES))
    for gesture_id, (name, corners) in enumerate(GESTURES.items(), start=1):
        encoded = name.encode("utf-8")
        out += struct.pack(">H", len(encoded)) + encoded
        points = stroke_points(corners)
        out += struct.pack(">iqii", 1, gesture_id, 1, len(points))
        for i, (x, y) in enumerate(points):
            out += struct.pack(">ffq", x, y, i * 10)
    with open(os.path.join(RAW, "gestures"), "wb") as f:
        f.write(out)


if __name__ == "__main__":
    os.makedirs(RAW, exist_ok=True)
    make_db("jiongcarddaily", CARD_DB, CARD_ROWS)
    make_db("jiongdailydictionary", DICTIONARY_DB, DICTIONARY_ROWS)
    make_db("jiongdailyuserrecord", USER_RECORD_DB)
    make_db("jiongpayrecord", PAY_DB, PURCHASE_ROWS)
    make_gestures()
    make_assets()
