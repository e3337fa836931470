#!/usr/bin/env python3
"""Stand-in for the Loca cloud server (sign-in and licence service) on 127.0.0.1.

Serves /api/v1/ as the app's LocaApi calls it, with all state in memory:
  kayit, giris (e-mail or user name) -> token for this device; eslestirme, eslestirme/durum,
  eslestirme/onayla  pairing codes for code sign-in (they expire after --kod-suresi seconds);
  hesap  name, e-mail, devices, and the licence, which is ALWAYS {"aktif": false}: this stand-in
  never grants a licence; cikis; DELETE cihazlar/ID (that device's token then gets 401); web-giris;
  izleme POST/DELETE  watch reports, answering with the other devices watching the same IPTV
  account (same Xtream server and user, or same M3U address); profiller GET, PUT/ID, DELETE/ID
  with tombstones; senkron/PROFILE GET, senkron/PROFILE/KEY PUT, versions rising on every write.
Also GET /dosyalar/NAME from the --dosyalar folder if present, and GET /giris?anahtar= (the web
sign-in link, valid 5 minutes and once).
Usage: python3 stubs/loca.py [--port N] [--kod-suresi SN] [--dosyalar DIR]; prints "PORT <n>" first.
"""
import argparse
import hashlib
import json
import os
import re
import secrets
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

KLASOR = os.path.dirname(os.path.abspath(__file__))
ALFABE = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
PLATFORMLAR = {"android_tv": "Android TV", "windows": "Windows", "mac": "macOS", "linux": "Linux"}
ANAHTARLAR = ("favoriler", "ayarlar", "gecmis")
ALANLAR = {"ad": "Ad", "kullanici_adi": "Kullanıcı adı", "email": "E-posta", "sifre": "Şifre",
           "giris": "E-posta ya da kullanıcı adı", "tur": "Profil türü"}
IZLEME_ZAMAN_ASIMI = 180  # a watch not reported again within this many seconds has ended
KILIT = threading.Lock()
AYAR = {"kod_suresi": 600, "dosyalar": os.path.join(KLASOR, "loca-dosyalar")}

kullanicilar = {}   # id -> {ad, kullanici_adi, email, sifre}
cihazlar = {}       # id -> {kullanici, ad, platform, kod, token, son}
eslestirmeler = {}  # sorgu_anahtari -> {kod, bitis, cihaz: {...}, token}
web_girisleri = {}  # anahtar -> (kullanici, bitis)
profiller = {}      # kullanici -> {profil id -> body}
silinenler = {}     # kullanici -> set of profile ids
senkron = {}        # (kullanici, profil id) -> {anahtar: {veri, surum}}
izlemeler = {}      # cihaz id -> {profil, ad, tur, bas, son}
sayac = {"id": 0}


class Hata(Exception):
    def __init__(self, kod, govde):
        super().__init__(kod)
        self.kod, self.govde = kod, govde


def yeni_id():
    sayac["id"] += 1
    return sayac["id"]


def ozet(sifre):
    return hashlib.sha256(sifre.encode()).hexdigest()


def iso(sn):
    return time.strftime("%Y-%m-%dT%H:%M:%SZ", time.gmtime(sn))


def cihaz_ac(kullanici, govde):
    """Signs a device in; the same device code signing in again replaces its old session."""
    for cid, c in list(cihazlar.items()):
        if c["kullanici"] == kullanici and c["kod"] == govde.get("cihaz_kodu"):
            del cihazlar[cid]
    token = secrets.token_hex(24)
    cihazlar[yeni_id()] = {"kullanici": kullanici, "ad": str(govde.get("cihaz_adi") or "Cihaz")[:60],
                           "platform": govde.get("platform", ""), "kod": govde.get("cihaz_kodu"),
                           "token": token, "son": time.time()}
    return token


def eksikler(govde, alanlar):
    hatalar = {a: [f"{ALANLAR[a]} gerekli."] for a in alanlar if not str(govde.get(a) or "").strip()}
    if hatalar:
        raise Hata(422, {"errors": hatalar})


def iptv_hesabi(kullanici, profil_id):
    """The IPTV account a profile points at: Xtream server and user, or the M3U address."""
    p = profiller.get(kullanici, {}).get(profil_id)
    if p is None:
        return ("profil", kullanici, profil_id)
    if p.get("tur") == "M3U":
        return ("m3u", p.get("m3u_adresi", ""))
    return ("xtream", p.get("sunucu", "").rstrip("/").lower(), p.get("kullanici", ""))


def kayit(govde):
    eksikler(govde, ("ad", "kullanici_adi", "email", "sifre"))
    if len(govde["sifre"]) < 8:
        raise Hata(422, {"errors": {"sifre": ["Şifre en az 8 karakter olmalı."]}})
    for k in kullanicilar.values():
        if k["email"].lower() == govde["email"].strip().lower():
            raise Hata(422, {"errors": {"email": ["Bu e-posta adresi zaten kayıtlı."]}})
        if k["kullanici_adi"].lower() == govde["kullanici_adi"].strip().lower():
            raise Hata(422, {"errors": {"kullanici_adi": ["Bu kullanıcı adı alınmış."]}})
    kid = yeni_id()
    kullanicilar[kid] = {"ad": govde["ad"].strip(), "kullanici_adi": govde["kullanici_adi"].strip(),
                         "email": govde["email"].strip(), "sifre": ozet(govde["sifre"])}
    return {"token": cihaz_ac(kid, govde)}


def giris(govde):
    eksikler(govde, ("giris", "sifre"))
    kimlik = govde["giris"].strip().lower()
    for kid, k in kullanicilar.items():
        if kimlik in (k["email"].lower(), k["kullanici_adi"].lower()) and k["sifre"] == ozet(govde["sifre"]):
            return {"token": cihaz_ac(kid, govde)}
    raise Hata(401, {"mesaj": "E-posta, kullanıcı adı ya da şifre hatalı."})


def eslestirme(govde, kok):
    kod = "".join(secrets.choice(ALFABE) for _ in range(8))
    kod = kod[:4] + "-" + kod[4:]
    sorgu = secrets.token_hex(16)
    bitis = time.time() + AYAR["kod_suresi"]
    eslestirmeler[sorgu] = {"kod": kod, "bitis": bitis, "cihaz": govde, "token": None}
    return {"kod": kod, "sorgu_anahtari": sorgu, "onay_adresi": f"{kok}/tv?kod={kod}", "bitis": iso(bitis)}


def eslestirme_durumu(govde):
    e = eslestirmeler.get(govde.get("sorgu_anahtari"))
    if e is None or e["bitis"] < time.time():
        return {"durum": "gecersiz"}
    if e["token"] is None:
        return {"durum": "bekliyor"}
    # The token is handed out once; the pairing is then used up.
    del eslestirmeler[govde["sorgu_anahtari"]]
    return {"durum": "onaylandi", "token": e["token"]}


def eslestirme_onayla(kullanici, govde):
    for e in eslestirmeler.values():
        if e["kod"] == govde.get("kod") and e["bitis"] >= time.time() and e["token"] is None:
            e["token"] = cihaz_ac(kullanici, e["cihaz"])
            return {"cihaz": str(e["cihaz"].get("cihaz_adi") or "TV")}
    raise Hata(404, {"mesaj": "Kod bulunamadı ya da süresi doldu. TV'deki yeni kodu girin."})


def hesap(kullanici, cihaz_id):
    k = kullanicilar[kullanici]
    simdi = time.time()
    liste = []
    for cid, c in cihazlar.items():
        if c["kullanici"] != kullanici:
            continue
        i = izlemeler.get(cid)
        liste.append({"id": cid, "ad": c["ad"], "bu_cihaz": cid == cihaz_id,
                      "platform_etiketi": PLATFORMLAR.get(c["platform"], c["platform"]),
                      "son_gorulme": iso(c["son"]), "izlenen": i["ad"] if i else None,
                      "izleme_dakika": int((simdi - i["bas"]) // 60) if i else None})
    # The licence is never granted here.
    return {"ad": k["ad"], "email": k["email"], "lisans": {"aktif": False}, "cihazlar": liste}


def izleme(kullanici, cihaz_id, govde):
    simdi = time.time()
    for cid in [cid for cid, i in izlemeler.items() if i["son"] < simdi - IZLEME_ZAMAN_ASIMI]:
        del izlemeler[cid]
    onceki = izlemeler.get(cihaz_id)
    ayni = onceki is not None and onceki["profil"] == govde.get("profil") and onceki["ad"] == govde.get("ad")
    izlemeler[cihaz_id] = {"kullanici": kullanici, "profil": govde.get("profil"), "ad": str(govde.get("ad", ""))[:200],
                           "tur": govde.get("tur"), "bas": onceki["bas"] if ayni else simdi, "son": simdi}
    hesabi = iptv_hesabi(kullanici, govde.get("profil"))
    digerleri = [{"cihaz": cihazlar[cid]["ad"], "ad": i["ad"] or None} for cid, i in izlemeler.items()
                 if cid != cihaz_id and cid in cihazlar and iptv_hesabi(i["kullanici"], i["profil"]) == hesabi]
    return {"digerleri": digerleri}


def profil_yaz(kullanici, pid, govde):
    eksikler(govde, ("ad", "tur"))
    if govde["tur"] not in ("XTREAM", "M3U"):
        raise Hata(422, {"errors": {"tur": ["Geçersiz profil türü."]}})
    profiller.setdefault(kullanici, {})[pid] = dict(govde, id=pid)
    silinenler.setdefault(kullanici, set()).discard(pid)
    return {}


def profil_sil(kullanici, pid):
    if profiller.get(kullanici, {}).pop(pid, None) is None:
        raise Hata(404, {"mesaj": "Profil bulunamadı."})
    silinenler.setdefault(kullanici, set()).add(pid)
    senkron.pop((kullanici, pid), None)
    return {}


def senkron_yaz(kullanici, pid, anahtar, govde):
    if anahtar not in ANAHTARLAR or not isinstance(govde.get("veri"), str):
        raise Hata(422, {"mesaj": "Geçersiz senkron verisi."})
    kayitlar = senkron.setdefault((kullanici, pid), {})
    surum = kayitlar.get(anahtar, {}).get("surum", 0) + 1
    kayitlar[anahtar] = {"veri": govde["veri"], "surum": surum}
    return {"surum": surum}


def api(yontem, yol, govde, token, kok):
    if (yontem, yol) == ("POST", "kayit"):
        return kayit(govde)
    if (yontem, yol) == ("POST", "giris"):
        return giris(govde)
    if (yontem, yol) == ("POST", "eslestirme"):
        return eslestirme(govde, kok)
    if (yontem, yol) == ("POST", "eslestirme/durum"):
        return eslestirme_durumu(govde)
    cihaz_id = next((cid for cid, c in cihazlar.items() if token and c["token"] == token), None)
    if cihaz_id is None:
        raise Hata(401, {"message": "Unauthenticated."})
    cihazlar[cihaz_id]["son"] = time.time()
    kullanici = cihazlar[cihaz_id]["kullanici"]
    parca = yol.split("/")
    if (yontem, yol) == ("POST", "eslestirme/onayla"):
        return eslestirme_onayla(kullanici, govde)
    if (yontem, yol) == ("GET", "hesap"):
        return hesap(kullanici, cihaz_id)
    if (yontem, yol) == ("POST", "cikis"):
        del cihazlar[cihaz_id]
        izlemeler.pop(cihaz_id, None)
        return {}
    if yontem == "DELETE" and parca[0] == "cihazlar" and len(parca) == 2:
        hedef = int(parca[1]) if parca[1].isdigit() else None
        if cihazlar.get(hedef, {}).get("kullanici") != kullanici:
            raise Hata(404, {"mesaj": "Cihaz bulunamadı."})
        del cihazlar[hedef]
        izlemeler.pop(hedef, None)
        return {}
    if (yontem, yol) == ("POST", "web-giris"):
        anahtar = secrets.token_urlsafe(16)
        web_girisleri[anahtar] = (kullanici, time.time() + 300)
        return {"adres": f"{kok}/giris?anahtar={anahtar}"}
    if (yontem, yol) == ("POST", "izleme"):
        return izleme(kullanici, cihaz_id, govde)
    if (yontem, yol) == ("DELETE", "izleme"):
        izlemeler.pop(cihaz_id, None)
        return {}
    if (yontem, yol) == ("GET", "profiller"):
        return {"profiller": sorted(profiller.get(kullanici, {}).values(), key=lambda p: p.get("sira", 0)),
                "silinenler": sorted(silinenler.get(kullanici, set()))}
    if parca[0] == "profiller" and len(parca) == 2 and yontem == "PUT":
        return profil_yaz(kullanici, parca[1], govde)
    if parca[0] == "profiller" and len(parca) == 2 and yontem == "DELETE":
        return profil_sil(kullanici, parca[1])
    if parca[0] == "senkron" and len(parca) == 2 and yontem == "GET":
        # An empty backup is an empty JSON array, as the real server sends it.
        return senkron.get((kullanici, parca[1])) or []
    if parca[0] == "senkron" and len(parca) == 3 and yontem == "PUT":
        return senkron_yaz(kullanici, parca[1], parca[2], govde)
    raise Hata(404, {"message": "Not found."})


class Isleyici(BaseHTTPRequestHandler):
    def yanit(self, kod, govde, tur="application/json"):
        veri = govde if isinstance(govde, bytes) else json.dumps(govde, ensure_ascii=False).encode()
        self.send_response(kod)
        self.send_header("Content-Type", tur)
        self.send_header("Content-Length", str(len(veri)))
        self.end_headers()
        self.wfile.write(veri)

    def isle(self):
        adres = urlsplit(self.path)
        if self.command == "GET" and adres.path.startswith("/dosyalar/"):
            dosya = os.path.join(AYAR["dosyalar"], os.path.basename(adres.path))
            if not os.path.isfile(dosya):
                return self.yanit(404, {"message": "Not found."})
            with open(dosya, "rb") as f:
                return self.yanit(200, f.read(), "application/octet-stream")
        if self.command == "GET" and adres.path == "/giris":
            anahtar = parse_qs(adres.query).get("anahtar", [""])[0]
            with KILIT:
                kullanici, bitis = web_girisleri.pop(anahtar, (None, 0))
            if bitis < time.time():
                return self.yanit(410, "Bağlantının süresi doldu.".encode(), "text/plain; charset=utf-8")
            return self.yanit(200, f"Giriş yapıldı: {kullanicilar[kullanici]['email']}".encode(),
                              "text/plain; charset=utf-8")
        if not adres.path.startswith("/api/v1/"):
            return self.yanit(404, {"message": "Not found."})
        uzunluk = int(self.headers.get("Content-Length") or 0)
        try:
            govde = json.loads(self.rfile.read(uzunluk) or b"{}") if uzunluk else {}
        except ValueError:
            return self.yanit(400, {"mesaj": "Geçersiz JSON."})
        yetki = self.headers.get("Authorization", "")
        token = yetki[7:] if yetki.startswith("Bearer ") else None
        kok = f"http://{self.headers.get('Host', '127.0.0.1')}"
        try:
            with KILIT:
                sonuc = api(self.command, re.sub("/+$", "", adres.path[len("/api/v1/"):]),
                            govde if isinstance(govde, dict) else {}, token, kok)
        except Hata as h:
            return self.yanit(h.kod, h.govde)
        self.yanit(200, sonuc)

    do_GET = do_POST = do_PUT = do_DELETE = isle

    def log_message(self, *args):
        pass


def main():
    ap = argparse.ArgumentParser()
    ap.add_argument("--port", type=int, default=8080)
    ap.add_argument("--kod-suresi", type=int, default=AYAR["kod_suresi"], help="pairing code lifetime, seconds")
    ap.add_argument("--dosyalar", default=AYAR["dosyalar"], help="folder served under /dosyalar/")
    a = ap.parse_args()
    AYAR.update(kod_suresi=a.kod_suresi, dosyalar=a.dosyalar)
    sunucu = ThreadingHTTPServer(("127.0.0.1", a.port), Isleyici)
    print(f"PORT {sunucu.server_port}", flush=True)
    sunucu.serve_forever()


if __name__ == "__main__":
    main()
