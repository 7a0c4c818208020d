#!/usr/bin/env python3
"""AFFiNE MCP stand-in: a small local server for the one AFFiNE endpoint SyviLin calls.

AFFiNE's server is not served here, so this one file (Python 3 standard library only) answers
`POST /api/workspaces/{workspace}/mcp` with JSON-RPC 2.0 as AffineExporter sends it:
- `tools/list` lists the `create_document` tool;
- `tools/call` with `create_document {title, content}` stores the document (in --data as
  {workspace}/{docId}.json, else in memory) and answers `{"docId": ...}` as the tool's text;
- `GET /workspace/{workspace}/{docId}` (the link the app shows) returns the stored Markdown.
A bearer token is required (any non-empty one, or only --token); without it the answer is 401.

    python3 stubs/affine-mcp/affine_mcp.py --port 8766 [--host 127.0.0.1] [--token T] [--data DIR]
"""
import argparse, json, os, re, time, uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

TOKEN, DATA, DOCS = None, None, {}
TOOLS = [{
    "name": "create_document",
    "description": "Create a document in the workspace from Markdown",
    "inputSchema": {"type": "object", "required": ["title", "content"],
                    "properties": {"title": {"type": "string"}, "content": {"type": "string"}}},
}]


def store(ws, title, content):
    doc_id = uuid.uuid4().hex[:10]
    doc = {"id": doc_id, "title": title, "content": content, "createdAt": int(time.time() * 1000)}
    if DATA:
        os.makedirs(os.path.join(DATA, ws), exist_ok=True)
        with open(os.path.join(DATA, ws, doc_id + ".json"), "w", encoding="utf-8") as f:
            json.dump(doc, f)
    else:
        DOCS[(ws, doc_id)] = doc
    return doc_id


def load(ws, doc_id):
    if not DATA:
        return DOCS.get((ws, doc_id))
    path = os.path.join(DATA, ws, doc_id + ".json")
    return json.load(open(path, encoding="utf-8")) if os.path.exists(path) else None


def call(ws, method, params):
    """Returns (result, error) of one JSON-RPC call."""
    if method == "tools/list":
        return {"tools": TOOLS}, None
    if method != "tools/call":
        return None, {"code": -32601, "message": "Method not found: %s" % method}
    name, args = params.get("name"), params.get("arguments") or {}
    if name != "create_document":
        return None, {"code": -32602, "message": "Tool not found: %s" % name}
    title, content = args.get("title"), args.get("content")
    if not isinstance(title, str) or not title.strip() or not isinstance(content, str):
        return {"isError": True, "content": [{"type": "text", "text": "title and content are required strings"}]}, None
    doc_id = store(ws, title, content)
    return {"content": [{"type": "text", "text": json.dumps({"docId": doc_id, "title": title})}]}, None


class Handler(BaseHTTPRequestHandler):
    def answer(self, code, body, kind="application/json"):
        data = (json.dumps(body) if kind == "application/json" else body).encode()
        self.send_response(code)
        self.send_header("Content-Type", kind + "; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        m = re.fullmatch(r"/api/workspaces/([\w-]+)/mcp", self.path.split("?")[0])
        if not m:
            return self.answer(404, {"message": "Not found"})
        token = self.headers.get("Authorization", "").removeprefix("Bearer ").strip()
        if not token or (TOKEN and token != TOKEN):
            return self.answer(401, {"message": "Unauthorized"})
        try:
            req = json.loads(self.rfile.read(int(self.headers.get("Content-Length") or 0)))
            method, params = req["method"], req.get("params") or {}
        except (ValueError, KeyError, TypeError):
            return self.answer(400, {"jsonrpc": "2.0", "id": None, "error": {"code": -32700, "message": "Parse error"}})
        result, error = call(m.group(1), method, params)
        reply = {"jsonrpc": "2.0", "id": req.get("id")}
        reply.update({"error": error} if error else {"result": result})
        self.answer(200, reply)

    def do_GET(self):
        m = re.fullmatch(r"/workspace/([\w-]+)/([0-9a-f]+)", self.path.split("?")[0])
        doc = load(*m.groups()) if m else None
        if not doc:
            return self.answer(404, {"message": "Not found"})
        self.answer(200, "# %s\n\n%s" % (doc["title"], doc["content"]), "text/markdown")


if __name__ == "__main__":
    ap = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    ap.add_argument("--host", default="127.0.0.1")
    ap.add_argument("--port", type=int, default=8766)
    ap.add_argument("--token")
    ap.add_argument("--data")
    a = ap.parse_args()
    TOKEN, DATA = a.token, a.data
    server = ThreadingHTTPServer((a.host, a.port), Handler)
    print("AFFiNE MCP stand-in on http://%s:%d" % (a.host, server.server_address[1]), flush=True)
    server.serve_forever()
