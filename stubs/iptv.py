#!/usr/bin/env python3
"""Stand-in for an IPTV provider (Xtream Codes panel) on 127.0.0.1.

Serves, from the catalogue in iptv-veri.json:
  /player_api.php?username=&password=[&action=...]  login and every action the app reads
      (categories, live/vod/series lists, get_series_info, get_vod_info, get_short_epg,
      get_simple_data_table); wrong credentials give user_info.auth 0.
  /get.php?username=&password=  and  /liste.m3u (first user)  an M3U list of the same catalogue.
  /live/U/P/ID.ts (the clip looped), /live/U/P/ID.m3u8 (a sliding HLS window of the clip),
  /movie/U/P/ID.EXT, /series/U/P/ID.EXT (mp4 with Range), /timeshift/U/P/MIN/YYYY-MM-DD:HH-MM/ID.ts
  /resim/AD.png  a small one-colour poster/logo.
The guide is built from the current time: programmes of `program_dakika` minutes in turn from
`programlar`; titles and descriptions are Base64 as Xtream sends them.
Usage: python3 stubs/iptv.py [--port N] [--veri FILE]; prints "PORT <n>" first.
"""
import argparse
import base64
import json
import os
import re
import struct
import sys
import time
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, unquote, urlsplit

KLASOR = os.path.dirname(os.path.abspath(__file__))
KLIP_SN = 7
VERI = {}


def b64(metin):
    return base64.b64encode(metin.encode()).decode()


def yerel(sn):
    return time.strftime("%Y-%m-%d %H:%M:%S", time.localtime(sn))


def kullanici(ad, sifre):
    return next((k for k in VERI["kullanicilar"] if k["kullanici"] == ad and k["sifre"] == sifre), None)


def kanal(kid):
    return next((k for k in VERI["kanallar"] if str(k["id"]) == str(kid)), None)


def programlar(k, bas, son):
    """Guide rows of channel k whose slot starts in [bas, son)."""
    dilim = VERI["program_dakika"] * 60
    adlar = VERI["programlar"]
    sira = VERI["kanallar"].index(k)
    simdi = time.time()
    arsiv_bas = simdi - k.get("arsiv_gun", 0) * 86400
    satirlar = []
    for t in range(int(bas) - int(bas) % dilim, int(son), dilim):
        ad = adlar[(t // dilim + sira) % len(adlar)]
        arsivli = k.get("arsiv_gun", 0) > 0 and arsiv_bas <= t and t + dilim <= simdi
        satirlar.append({
            "id": str(t), "epg_id": k["epg"], "channel_id": k["epg"], "lang": "tr",
            "title": b64(ad), "description": b64(f"{k['ad']} ekranında {ad}."),
            "start": yerel(t), "end": yerel(t + dilim),
            "start_timestamp": str(t), "stop_timestamp": str(t + dilim),
            "has_archive": 1 if arsivli else 0,
        })
    return satirlar


def resim(ad, taban):
    return f"{taban}/resim/{quote(ad)}.png"


def png(ad):
    renk = zlib.crc32(ad.encode()).to_bytes(4, "big")[:3]
    g, y = 96, 144
    ham = zlib.compress((b"\x00" + renk * g) * y)

    def parca(tur, veri):
        return struct.pack(">I", len(veri)) + tur + veri + struct.pack(">I", zlib.crc32(tur + veri))
    return (b"\x89PNG\r\n\x1a\n" + parca(b"IHDR", struct.pack(">IIBBBBB", g, y, 8, 2, 0, 0, 0))
            + parca(b"IDAT", ham) + parca(b"IEND", b""))


def api(s, taban):
    k = kullanici(s.get("username", ""), s.get("password", ""))
    if k is None:
        return {"user_info": {"auth": 0}}
    eylem = s.get("action")
    kat = lambda liste: [{"category_id": c["id"], "category_name": c["ad"], "parent_id": 0} for c in liste]
    if eylem is None:
        return {"user_info": {"username": k["kullanici"], "password": k["sifre"], "auth": 1,
                              "status": k["durum"], "exp_date": str(k["bitis"]),
                              "max_connections": "1", "active_cons": "0"},
                "server_info": {"url": "127.0.0.1", "timezone": time.strftime("%Z"),
                                "timestamp_now": int(time.time())}}
    if eylem == "get_live_categories":
        return kat(VERI["canli_kategoriler"])
    if eylem == "get_vod_categories":
        return kat(VERI["film_kategoriler"])
    if eylem == "get_series_categories":
        return kat(VERI["dizi_kategoriler"])
    if eylem == "get_live_streams":
        return [{"num": i + 1, "name": c["ad"], "stream_type": "live", "stream_id": c["id"],
                 "stream_icon": resim(c["ad"], taban), "epg_channel_id": c["epg"],
                 "category_id": c["kategori"], "tv_archive": 1 if c.get("arsiv_gun") else 0,
                 "tv_archive_duration": c.get("arsiv_gun", 0)}
                for i, c in enumerate(VERI["kanallar"])]
    if eylem == "get_vod_streams":
        return [{"num": i + 1, "name": f["ad"], "stream_type": "movie", "stream_id": f["id"],
                 "stream_icon": resim(f["ad"], taban), "category_id": f["kategori"],
                 "added": str(f["eklenme"]), "rating": f["puan"], "container_extension": "mp4"}
                for i, f in enumerate(VERI["filmler"])]
    if eylem == "get_series":
        return [{"num": i + 1, "name": d["ad"], "series_id": d["id"], "cover": resim(d["ad"], taban),
                 "category_id": d["kategori"], "last_modified": str(d["guncelleme"]),
                 "plot": d["ozet"], "genre": d["tur"], "releaseDate": d["yil"]}
                for i, d in enumerate(VERI["diziler"])]
    if eylem == "get_vod_info":
        f = next((f for f in VERI["filmler"] if str(f["id"]) == s.get("vod_id")), None)
        if f is None:
            return []
        return {"info": {"name": f["ad"], "plot": f["ozet"], "genre": f["tur"],
                         "director": f.get("yonetmen", ""), "cast": f.get("oyuncular", ""),
                         "releasedate": f["yil"], "duration_secs": f["sure_sn"], "rating": f["puan"],
                         "backdrop_path": [resim(f["ad"] + " arka", taban)], "youtube_trailer": ""},
                "movie_data": {"stream_id": f["id"], "name": f["ad"], "container_extension": "mp4"}}
    if eylem == "get_series_info":
        d = next((d for d in VERI["diziler"] if str(d["id"]) == s.get("series_id")), None)
        if d is None:
            return []
        return {"info": {"name": d["ad"], "plot": d["ozet"], "genre": d["tur"], "releaseDate": d["yil"],
                         "episode_run_time": "42", "backdrop_path": resim(d["ad"] + " arka", taban)},
                "seasons": [{"season_number": int(n), "name": f"Sezon {n}"} for n in d["sezonlar"]],
                "episodes": {n: [{"id": str(b["id"]), "episode_num": b["no"], "title": b["ad"],
                                  "season": int(n), "container_extension": "mp4",
                                  "info": {"duration": "00:00:07", "duration_secs": KLIP_SN}}
                                 for b in liste] for n, liste in d["sezonlar"].items()}}
    if eylem in ("get_short_epg", "get_simple_data_table"):
        c = kanal(s.get("stream_id"))
        if c is None or not c["epg"]:
            return {"epg_listings": []}
        simdi = time.time()
        dilim = VERI["program_dakika"] * 60
        if eylem == "get_short_epg":
            adet = int(s.get("limit", "4"))
            return {"epg_listings": programlar(c, simdi, simdi - simdi % dilim + adet * dilim)}
        geri = max(c.get("arsiv_gun", 0), 1) * 86400
        return {"epg_listings": programlar(c, simdi - geri, simdi + 2 * dilim)}
    return []


def m3u(k, taban):
    u, p = quote(k["kullanici"]), quote(k["sifre"])
    kat = {c["id"]: c["ad"] for c in VERI["canli_kategoriler"] + VERI["film_kategoriler"] + VERI["dizi_kategoriler"]}
    satirlar = ["#EXTM3U"]
    ekle = lambda ad, grup, adres, logo: satirlar.extend(
        [f'#EXTINF:-1 tvg-name="{ad}" tvg-logo="{logo}" group-title="{grup}",{ad}', adres])
    for c in VERI["kanallar"]:
        ekle(c["ad"], kat[c["kategori"]], f"{taban}/live/{u}/{p}/{c['id']}.ts", resim(c["ad"], taban))
    for f in VERI["filmler"]:
        ekle(f["ad"], kat[f["kategori"]], f"{taban}/movie/{u}/{p}/{f['id']}.mp4", resim(f["ad"], taban))
    for d in VERI["diziler"]:
        for n, liste in d["sezonlar"].items():
            for b in liste:
                ekle(f"{d['ad']} S{n} B{b['no']}", kat[d["kategori"]],
                     f"{taban}/series/{u}/{p}/{b['id']}.mp4", resim(d["ad"], taban))
    return "\n".join(satirlar) + "\n"


class Isleyici(BaseHTTPRequestHandler):
    def log_message(self, bicim, *args):
        sys.stderr.write("iptv: " + (bicim % args) + "\n")

    def yanit(self, kod, tur, govde, ek=()):
        self.send_response(kod)
        self.send_header("Content-Type", tur)
        self.send_header("Content-Length", str(len(govde)))
        for a, d in ek:
            self.send_header(a, d)
        self.end_headers()
        self.wfile.write(govde)

    def dosya(self, ad, tur):
        veri = open(os.path.join(KLASOR, "medya", ad), "rb").read()
        m = re.fullmatch(r"bytes=(\d*)-(\d*)", self.headers.get("Range", ""))
        if not m or not (m[1] or m[2]):
            return self.yanit(200, tur, veri, [("Accept-Ranges", "bytes")])
        bas = int(m[1]) if m[1] else len(veri) - int(m[2])
        son = min(int(m[2]), len(veri) - 1) if m[1] and m[2] else len(veri) - 1
        if bas < 0 or bas > son:
            return self.yanit(416, "text/plain", b"", [("Content-Range", f"bytes */{len(veri)}")])
        self.yanit(206, tur, veri[bas:son + 1],
                   [("Accept-Ranges", "bytes"), ("Content-Range", f"bytes {bas}-{son}/{len(veri)}")])

    def do_GET(self):
        adres = urlsplit(self.path)
        s = {a: d[0] for a, d in parse_qs(adres.query).items()}
        taban = "http://" + self.headers.get("Host", f"127.0.0.1:{self.server.server_port}")
        yol = adres.path
        if yol == "/player_api.php":
            return self.yanit(200, "application/json", json.dumps(api(s, taban), ensure_ascii=False).encode())
        if yol in ("/get.php", "/liste.m3u"):
            k = VERI["kullanicilar"][0] if yol == "/liste.m3u" else kullanici(s.get("username", ""), s.get("password", ""))
            if k is None:
                return self.yanit(401, "text/plain", b"yetkisiz")
            return self.yanit(200, "audio/x-mpegurl", m3u(k, taban).encode())
        m = re.fullmatch(r"/resim/(.+)\.png", yol)
        if m:
            return self.yanit(200, "image/png", png(m[1]))
        m = re.fullmatch(r"/(live|movie|series|timeshift)/([^/]+)/([^/]+)/(.+)", yol)
        if not m:
            return self.yanit(404, "text/plain", b"yok")
        tur, geri = m[1], m[4]
        if kullanici(unquote(m[2]), unquote(m[3])) is None:
            return self.yanit(401, "text/plain", b"yetkisiz")
        if tur in ("movie", "series"):
            kimlikler = [str(f["id"]) for f in VERI["filmler"]] if tur == "movie" else \
                [str(b["id"]) for d in VERI["diziler"] for l in d["sezonlar"].values() for b in l]
            if geri.rsplit(".", 1)[0] not in kimlikler:
                return self.yanit(404, "text/plain", b"yok")
            return self.dosya("klip.mp4", "video/mp4")
        if tur == "timeshift":
            t = re.fullmatch(r"(\d+)/(\d{4}-\d\d-\d\d:\d\d-\d\d)/(\d+)\.ts", geri)
            if not t or not (kanal(t[3]) or {}).get("arsiv_gun"):
                return self.yanit(404, "text/plain", b"yok")
            return self.dosya("klip.ts", "video/mp2t")
        t = re.fullmatch(r"(\d+)(?:\.(ts|m3u8)|/(\d+)\.ts)", geri)
        if not t or kanal(t[1]) is None:
            return self.yanit(404, "text/plain", b"yok")
        if t[3] is not None:  # one HLS segment
            return self.dosya("klip.ts", "video/mp2t")
        if t[2] == "m3u8":  # a live window of three segments that moves on with the clock
            sira = int(time.time()) // KLIP_SN
            liste = ["#EXTM3U", "#EXT-X-VERSION:3", f"#EXT-X-TARGETDURATION:{KLIP_SN + 1}",
                     f"#EXT-X-MEDIA-SEQUENCE:{sira}", f"#EXT-X-DISCONTINUITY-SEQUENCE:{sira}"]
            for n in range(sira, sira + 3):
                liste += ["#EXT-X-DISCONTINUITY", f"#EXTINF:{KLIP_SN}.0,", f"{t[1]}/{n}.ts"]
            return self.yanit(200, "application/vnd.apple.mpegurl", ("\n".join(liste) + "\n").encode())
        # Live TS: the clip over and over, until the player hangs up (at most about ten minutes).
        veri = open(os.path.join(KLASOR, "medya", "klip.ts"), "rb").read()
        self.send_response(200)
        self.send_header("Content-Type", "video/mp2t")
        self.end_headers()
        try:
            for _ in range(600 // KLIP_SN):
                self.wfile.write(veri)
        except (BrokenPipeError, ConnectionResetError):
            pass


def main():
    ap = argparse.ArgumentParser()
    ap.add_argument("--port", type=int, default=8081)
    ap.add_argument("--veri", default=os.path.join(KLASOR, "iptv-veri.json"))
    a = ap.parse_args()
    VERI.update(json.load(open(a.veri, encoding="utf-8")))
    sunucu = ThreadingHTTPServer(("127.0.0.1", a.port), Isleyici)
    sunucu.daemon_threads = True
    print(f"PORT {sunucu.server_port}", flush=True)
    sunucu.serve_forever()


if __name__ == "__main__":
    main()
