"""Stand-in for the inspection app's own server (http://203.0.113.10:3000),
which is not available here.

Serves the /ajax/... endpoints the app calls (sync schema, licence lookups,
activity submission, nearby activities) from a plain JSON data file, which is
re-read on every request and written back atomically when an activity is stored.

Run:  python3 stubs/server/server.py [--port 3000] [--data <path>]
      (--data defaults to data.json beside this script; binds 127.0.0.1 only)
"""
import argparse
import base64
import email
import email.policy
import json
import math
import os
import sys
import tempfile
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

EARTH_RADIUS_MILES = 3958.8
DATA_PATH = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json")
LOCK = threading.Lock()


def load():
    with open(DATA_PATH, encoding="utf-8") as f:
        return json.load(f)


def save(data):
    fd, tmp = tempfile.mkstemp(dir=os.path.dirname(os.path.abspath(DATA_PATH)), suffix=".tmp")
    try:
        with os.fdopen(fd, "w", encoding="utf-8") as f:
            json.dump(data, f, indent=2)
            f.write("\n")
        os.replace(tmp, DATA_PATH)
    except BaseException:
        os.unlink(tmp)
        raise


def parse_latlong(text):
    """'lat,long' -> (lat, long) floats, or None if malformed."""
    parts = (text or "").split(",")
    if len(parts) != 2:
        return None
    try:
        lat, lng = float(parts[0]), float(parts[1])
    except ValueError:
        return None
    if not (math.isfinite(lat) and math.isfinite(lng) and -90 <= lat <= 90 and -180 <= lng <= 180):
        return None
    return lat, lng


def haversine_miles(a, b):
    lat1, lng1, lat2, lng2 = map(math.radians, (a[0], a[1], b[0], b[1]))
    h = math.sin((lat2 - lat1) / 2) ** 2 + math.cos(lat1) * math.cos(lat2) * math.sin((lng2 - lng1) / 2) ** 2
    return 2 * EARTH_RADIUS_MILES * math.asin(math.sqrt(h))


def find_outlet(data, license_no):
    return next((o for o in data["outlets"] if o["license_no"] == license_no), None)


class Handler(BaseHTTPRequestHandler):
    def send_json(self, obj, status=200):
        body = json.dumps(obj).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def fail(self, message, status=200):
        self.send_json({"success": "false", "message": message}, status)

    def read_multipart(self):
        """Returns (text_fields, files) from a multipart/form-data body."""
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        ctype = self.headers.get("Content-Type", "")
        texts, files = {}, {}
        if not ctype.lower().startswith("multipart/form-data"):
            return texts, files
        msg = email.message_from_bytes(
            b"Content-Type: " + ctype.encode("latin-1") + b"\r\n\r\n" + body, policy=email.policy.HTTP)
        if not msg.is_multipart():
            return texts, files
        for part in msg.iter_parts():
            name = part.get_param("name", header="content-disposition")
            if not name:
                continue
            payload = part.get_payload(decode=True) or b""
            if part.get_param("filename", header="content-disposition") is not None:
                files[name] = payload
            else:
                texts[name] = payload.decode(part.get_content_charset() or "utf-8", errors="replace")
        return texts, files

    def do_GET(self):
        url = urlsplit(self.path)
        if url.path != "/ajax/nearby_location.json":
            return self.fail("Not found", 404)
        origin = parse_latlong(parse_qs(url.query).get("origin", [""])[0])
        if origin is None:
            return self.fail("origin must be given as <lat>,<long>", 400)
        result = []
        for activity in load()["activities"]:
            loc = parse_latlong(activity.get("location"))
            if loc is not None and haversine_miles(origin, loc) <= 1.0:
                result.append({k: v for k, v in activity.items() if k != "picture"})
        self.send_json(result)

    def do_POST(self):
        path = urlsplit(self.path).path
        if path == "/ajax/create_activity_from_mobile.js":
            return self.create_activity()
        if path in ("/ajax/verify_license_number.json", "/ajax/store_details.json"):
            return self.license_lookup(path)
        if path == "/ajax/assessment_schema.json":
            self.read_multipart()  # may carry imei_number; ignored
            data = load()
            return self.send_json({
                "success": "true", "message": "App synced successfully",
                "version": data["version"], "sections": data["sections"],
                "violations": data["violations"], "forms": data["forms"],
                "outlets": [{k: o[k] for k in ("license_no", "outlet_name", "outlet_type")}
                            for o in data["outlets"]],
            })
        self.read_multipart()
        self.fail("Not found", 404)

    def create_activity(self):
        texts, files = self.read_multipart()
        if not files.get("picture"):
            return self.fail("Picture missing")
        if parse_latlong(texts.get("location")) is None:
            return self.fail("Location missing or invalid (expected lat,long)")
        with LOCK:
            data = load()
            new_id = 1 + max((int(a.get("id", 0)) for a in data["activities"]), default=0)
            record = {"id": new_id, **{k: v for k, v in texts.items() if k not in ("id", "picture")}}
            record["picture"] = base64.b64encode(files["picture"]).decode("ascii")
            data["activities"].append(record)
            save(data)
        self.send_json({"success": "true", "message": "Activity submitted successfully"})

    def license_lookup(self, path):
        texts, _ = self.read_multipart()
        license_no = texts.get("license_no", "").strip()
        if not license_no:
            return self.fail("License number missing")
        outlet = find_outlet(load(), license_no)
        if outlet is None:
            return self.fail(f"License number {license_no} not found")
        if path == "/ajax/verify_license_number.json":
            return self.send_json({"success": "true", "outlet_name": outlet["outlet_name"],
                                   "outlet_type": outlet["outlet_type"]})
        keys = ("license_no", "outlet_name", "store_address", "proprietor_name", "proprietor_cnic",
                "qp_name", "qp_cnic", "qp_reg_number", "outlet_type")
        self.send_json({"success": "true", "store": {k: outlet.get(k, "") for k in keys}})


def main():
    global DATA_PATH
    parser = argparse.ArgumentParser(description="Stand-in server for the inspection app")
    parser.add_argument("--port", type=int, default=3000)
    parser.add_argument("--data", default=DATA_PATH)
    args = parser.parse_args()
    DATA_PATH = os.path.abspath(args.data)
    load()  # fail fast on a missing or broken data file
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print(f"listening on http://127.0.0.1:{server.server_address[1]}", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    sys.exit(main())
