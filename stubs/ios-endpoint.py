#!/usr/bin/env python3
# Stand-in for an iOS device's WebDriver endpoint at 127.0.0.1:3001/wd/hub, which cannot be had
# here. It passes each WebDriver request on to a chromedriver (argument 1: its port, serving under
# /wd/hub), so a real Chromium plays the device's browser; a new session asks for "chrome"
# instead of the device's browser name, which chromedriver would refuse.
import http.client, http.server, json, sys

DRIVER_PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 3002


class Handler(http.server.BaseHTTPRequestHandler):
    def _forward(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", "0")))
        if self.command == "POST" and self.path.rstrip("/") == "/wd/hub/session":
            request = json.loads(body)
            request.get("desiredCapabilities", {}).update(browserName="chrome", platform="ANY")
            body = json.dumps(request).encode()
        driver = http.client.HTTPConnection("127.0.0.1", DRIVER_PORT, timeout=300)
        driver.request(self.command, self.path, body or None, {"Content-Type": "application/json"})
        answer = driver.getresponse()
        data = answer.read()
        self.send_response(answer.status)
        self.send_header("Content-Type", answer.getheader("Content-Type", "application/json"))
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    do_GET = do_POST = do_DELETE = _forward

    def log_message(self, *args):
        pass


http.server.ThreadingHTTPServer(("127.0.0.1", 3001), Handler).serve_forever()
