#!/usr/bin/env python3
"""Stand-in for a DNS-over-HTTPS resolver (RFC 8484) used by Loca's secure-DNS path.

Answers GET ?dns=<base64url> and POST application/dns-message on any path with real DNS wire
format: A records from the small table below (plus --ad name=ip; --bos empties the table first,
e.g. to play an ISP resolver), NXDOMAIN for names it does not know, an empty answer for other
record types of a known name. Listens on 127.0.0.1 only and prints `PORT <n>` first.
Point the app at it with -Dloca.doh=http://127.0.0.1:<n>/dns-query.
"""
import argparse
import base64
import socket
import struct
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

# Names only this resolver knows; the IPTV stand-in is reached through iptv.loca.test.
TABLO = {
    "iptv.loca.test": "127.0.0.1",
    "resim.loca.test": "127.0.0.1",
}
TTL = 300


def ad_oku(veri, konum):
    """Reads a (non-compressed) question name; returns (name, next offset)."""
    parcalar = []
    while True:
        uzunluk = veri[konum]
        konum += 1
        if uzunluk == 0:
            return ".".join(parcalar), konum
        parcalar.append(veri[konum:konum + uzunluk].decode("ascii"))
        konum += uzunluk


def yanitla(sorgu):
    """Builds the answer message for a query message."""
    kimlik, bayraklar, qd = struct.unpack(">HHH", sorgu[:6])
    if qd != 1:
        return struct.pack(">HHHHHH", kimlik, 0x8000 | (bayraklar & 0x0100) | 1, 0, 0, 0, 0)  # FORMERR
    ad, son = ad_oku(sorgu, 12)
    tur, sinif = struct.unpack(">HH", sorgu[son:son + 4])
    soru = sorgu[12:son + 4]
    ip = TABLO.get(ad.lower().rstrip("."))
    rcode = 3 if ip is None else 0  # NXDOMAIN for unknown names
    cevaplar = b""
    if ip is not None and tur == 1 and sinif == 1:
        # Name as a pointer to the question (offset 12), type A, class IN, TTL, 4-byte address.
        cevaplar = struct.pack(">HHHIH", 0xC00C, 1, 1, TTL, 4) + socket.inet_aton(ip)
    bayrak = 0x8000 | (bayraklar & 0x0100) | 0x0080 | rcode  # QR, copy RD, RA
    baslik = struct.pack(">HHHHHH", kimlik, bayrak, 1, 1 if cevaplar else 0, 0, 0)
    return baslik + soru + cevaplar


class Isleyici(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def do_GET(self):
        deger = parse_qs(urlsplit(self.path).query).get("dns", [None])[0]
        if deger is None:
            return self.gonder(400, b"dns parameter missing", "text/plain")
        self.coz(base64.urlsafe_b64decode(deger + "=" * (-len(deger) % 4)))

    def do_POST(self):
        if self.headers.get("Content-Type", "").split(";")[0].strip() != "application/dns-message":
            return self.gonder(415, b"application/dns-message expected", "text/plain")
        self.coz(self.rfile.read(int(self.headers.get("Content-Length", "0"))))

    def coz(self, sorgu):
        try:
            govde = yanitla(sorgu)
        except (struct.error, IndexError, UnicodeDecodeError):
            return self.gonder(400, b"malformed DNS message", "text/plain")
        self.gonder(200, govde, "application/dns-message")

    def gonder(self, kod, govde, tur):
        self.send_response(kod)
        self.send_header("Content-Type", tur)
        self.send_header("Content-Length", str(len(govde)))
        self.end_headers()
        self.wfile.write(govde)

    def log_message(self, bicim, *args):
        sys.stderr.write("doh: " + bicim % args + "\n")


def main():
    ap = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    ap.add_argument("--port", type=int, default=8053)
    ap.add_argument("--ad", action="append", default=[], metavar="NAME=IP", help="extra A record")
    ap.add_argument("--bos", action="store_true", help="start from an empty table (only --ad records)")
    secim = ap.parse_args()
    if secim.bos:
        TABLO.clear()
    for kayit in secim.ad:
        ad, ip = kayit.split("=", 1)
        TABLO[ad.lower()] = ip
    sunucu = ThreadingHTTPServer(("127.0.0.1", secim.port), Isleyici)
    print(f"PORT {sunucu.server_address[1]}", flush=True)
    sunucu.serve_forever()


if __name__ == "__main__":
    main()
