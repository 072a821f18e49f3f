#!/usr/bin/env python3
"""Writes the bundled raw resources: the four empty SQLite databases with the schema that
data/DBHelper.java reads and writes (plus the ten purchase rows of the pay db), and the gesture
library res/raw/gestures in android.gesture's GestureStore format.
Run from the project root: python3 tools/make_raw.py"""
import os
import sqlite3
import struct

RAW = "src/main/res/raw"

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


# One purchase row for each of the ten amounts of the picker: unpaid ('false') until bought
PURCHASE_ROWS = [("INSERT INTO ZALIPAYCARDRECORDDATA (Z_PK, ZIS_READ, ZCARD_ID, ZSENTENCE_ID) VALUES (?, 'false', 0, ?)",
                  (i, i)) for i in range(1, 11)]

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
    make_db("jiongcarddaily", CARD_DB)
    make_db("jiongdailydictionary", DICTIONARY_DB)
    make_db("jiongdailyuserrecord", USER_RECORD_DB)
    make_db("jiongpayrecord", PAY_DB, PURCHASE_ROWS)
    make_gestures()
