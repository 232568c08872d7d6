#!/usr/bin/env python3
# Stand-in for the rich-client application server, which cannot be had here. It serves the plain
# pages in pages/ and the small script runtime adf-runtime.js at
# http://localhost:9080/adf-richclient-test/faces/<page>, and answers the runtime's "server"
# requests at .../faces/server: each waits the delay it asks for, then answers with the value it
# was sent, so a page's request stays outstanding until this server has answered it.
import http.server, json, os, sys, time, urllib.parse

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "pages")
PREFIX = "/adf-richclient-test/faces/"


class Handler(http.server.BaseHTTPRequestHandler):
    def do_GET(self):
        url = urllib.parse.urlsplit(self.path)
        if not url.path.startswith(PREFIX):
            return self._send(404 if url.path != "/favicon.ico" else 204, b"", "text/plain")
        name = url.path[len(PREFIX):]
        if name == "server":
            query = dict(urllib.parse.parse_qsl(url.query))
            time.sleep(int(query.get("delay", "0")) / 1000.0)
            answer = {"source": query.get("source"), "text": "Received " + query.get("value", "")}
            return self._send(200, json.dumps(answer).encode(), "application/json")
        path = os.path.join(ROOT, os.path.basename(name))
        if not os.path.isfile(path):
            return self._send(404, b"No such page", "text/plain")
        with open(path, "rb") as f:
            self._send(200, f.read(), "application/javascript" if name.endswith(".js") else "text/html")

    def _send(self, status, body, kind):
        self.send_response(status)
        self.send_header("Content-Type", kind + "; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.send_header("Cache-Control", "no-store")
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, *args):
        pass


http.server.ThreadingHTTPServer(("", int(sys.argv[1]) if len(sys.argv) > 1 else 9080), Handler).serve_forever()
