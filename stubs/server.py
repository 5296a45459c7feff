#!/usr/bin/env python3
"""Stand-in for the app's update server, which cannot be had here: serves this folder on
localhost:8080, so that version.json (a newer version than the app's) and the placeholder
update.apk it names can be read and downloaded. Start: python3 stubs/server.py"""
import functools, http.server, os

handler = functools.partial(http.server.SimpleHTTPRequestHandler, directory=os.path.dirname(os.path.abspath(__file__)))
http.server.ThreadingHTTPServer(('localhost', 8080), handler).serve_forever()
