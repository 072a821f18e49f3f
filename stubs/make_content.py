#!/usr/bin/env python3
"""Writes the content server stand-in's sample content under stubs/content/<host>/: the card
catalogue, two cards' refresh JSON, their placeholder pictures (solid PNGs) and placeholder audio
(short silent MP3s), and a notice. Run from the project root: python3 stubs/make_content.py"""
import json
import os
import sys

sys.path.insert(0, "tools")
from make_raw import png, silent_mp3  # noqa: E402

ROOT = "stubs/content"
CARDS = [
    {"id": 101, "word": "apple", "accent": "'aepl", "mean_cn": "n. a round fruit", "public_time": "20260101",
     "example": "She eats an apple every morning.", "colour": (200, 40, 40),
     "circles": [{"q_id": 1001, "word": "morning", "zone_x1": 10, "zone_y1": 10, "zone_width": 40, "zone_height": 20}],
     "meanings": [{"id": 5001, "word": "morning", "accent": "'mo:ning", "mean_cn": "n. the early part of the day", "prototype": ""}]},
    {"id": 102, "word": "river", "accent": "'riva", "mean_cn": "n. a large stream of water", "public_time": "20260102",
     "example": "The river runs to the sea.", "colour": (40, 90, 200),
     "circles": [{"q_id": 1002, "word": "sea", "zone_x1": 20, "zone_y1": 15, "zone_width": 30, "zone_height": 20}],
     "meanings": [{"id": 5002, "word": "sea", "accent": "si:", "mean_cn": "n. the salt water of the earth", "prototype": ""}]},
]


def write(host, path, data):
    full = os.path.join(ROOT, host, path.lstrip("/"))
    os.makedirs(os.path.dirname(full), exist_ok=True)
    with open(full, "wb") as f:
        f.write(data if isinstance(data, bytes) else data.encode("utf-8"))
    return len(data)


catalogue = []
for card in CARDS:
    cid = card["id"]
    image = "/uploads/cropped_images/%d.jpg" % cid
    thumbnail = "/uploads/original_thumbnails/%d.jpg" % cid
    word_audio = "/uploads/voices/%s.mp3" % card["word"]
    sentence_audio = "/uploads/sentences/%d.mp3" % cid
    image_size = write("res.daily.example", image, png(320, 240, card["colour"]))
    thumbnail_size = write("res.daily.example", thumbnail, png(80, 60, card["colour"]))
    write("res.daily.example", word_audio, silent_mp3())
    audio_size = write("res.daily.example", sentence_audio, silent_mp3(40))
    for circle in card["circles"]:
        circle["word_audio"] = "/uploads/voices/%s/%s.mp3" % (circle["word"][0].upper(), circle["word"])
        write("res.daily.example", circle["word_audio"], silent_mp3())
    refresh = [{
        "id": cid, "word": card["word"], "accent": card["accent"], "mean_cn": card["mean_cn"],
        "example": card["example"], "interpret_cn": card["mean_cn"], "description": "",
        "public_time": card["public_time"], "updated_at": card["public_time"], "sina_weibo_id": cid,
        "image": image, "image_size": image_size, "thumbnail": thumbnail, "thumbnail_size": thumbnail_size,
        "word_audio": word_audio, "audios": [{"url_path": sentence_audio, "size": audio_size}],
        "quanquan": card["circles"], "example_trans": card["meanings"],
    }]
    write("api.daily.example", "service/cards/%d/refresh.json" % cid, json.dumps(refresh, indent=1))
    catalogue.append({"card_id": cid, "word": card["word"], "public_time": int(card["public_time"]),
                      "thumbnail": thumbnail, "sina_weibo_id": cid})
# A card the catalogue lists but the server has no JSON for: the download drops it
catalogue.append({"card_id": 103, "word": "cloud", "public_time": 20260103,
                  "thumbnail": "/uploads/original_thumbnails/103.jpg", "sina_weibo_id": 103})
write("api.daily.example", "service/cards/ids.json", json.dumps(catalogue, indent=1))
