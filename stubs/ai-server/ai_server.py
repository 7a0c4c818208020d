#!/usr/bin/env python3
"""AI provider stand-in: a small local server for running SyviLin on this machine.

The AI providers the app calls (OpenAI-compatible chat, Ollama, AssemblyAI, ElevenLabs, Deepgram)
are services that no package registry serves, so this one file (Python 3 standard library only)
answers their endpoints in the shapes the app's clients send and parse. Every answer is computed
from the request:
- chat: the reply is built from the messages; in JSON mode it is an object of the shape of the JSON
  example in the prompt, its values taken from the text given (transcript lines, numbered segments
  or the user's message); glossary fixes pair each glossary term with the transcript phrase most
  like it; a summary names the user's clarifications, agenda rows follow the request's agenda, and
  speaker turns use no more labels than the speaker count the prompt gives;
- speech-to-text: PCM WAV is decoded; one segment per stretch of sound above a silence threshold,
  with its times, text describing it ("speech 1.2 s, -23 dBFS") and speakers from clustering the
  stretches by loudness and zero-crossing rate;
- text-to-speech: MPEG-1 Layer III audio, one tone per word, as long as the words take to say.
A key is required in the header each real service expects (any non-empty key, or only --key);
without it the answer is 401.

    python3 stubs/ai-server/ai_server.py --port 8765 [--host 127.0.0.1] [--key SECRET]
"""
import argparse, difflib, email.parser, email.policy, io, json, math, re, sys, time, uuid, wave, zlib
from array import array
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse
from urllib.request import urlopen

KEY = None
MODELS = {"stand-in"}                                   # plus every model a request has named
VOICES = {"standin-low": "Low tone", "standin-high": "High tone"}
UPLOADS, JOBS = {}, {}

# ---------------------------------------------------------------- chat

def text_of(content):
    """`content` as a string or an array of parts."""
    if isinstance(content, list):
        return "".join(p.get("text", "") for p in content if isinstance(p, dict))
    return content or ""

LINE = re.compile(r"\s*(?:(\d+)\|\s*)?(?:\[(\d+:\d\d(?::\d\d)?)\]\s*)?(?(2)(?:([^:\[\]|]{1,40}):\s+)?)[#*>\s-]*(.*\S)")

def material(messages):
    """The text the request gives to work on: transcript lines, numbered segments or the user's words."""
    full = "\n".join(text_of(m.get("content")) for m in messages)
    t = re.search(r"<transcript>\n?(.*?)</transcript>", full, re.S)
    lines = (t.group(1) if t else "\n".join(text_of(m.get("content")) for m in messages
                                             if m.get("role") == "user")).splitlines()
    numbered = [l for l in lines if re.match(r"\s*\d+\|", l)]
    out = []
    for l in numbered or lines:
        m = LINE.match(l)
        if m:
            out.append({"i": int(m[1]) if m[1] else None, "ts": m[2], "who": m[3], "text": m[4]})
    return out

def template(prompt):
    """The JSON object the prompt asks for: its first JSON example after the word JSON, plus every
    `Also add "key" to the JSON object ... <value>`."""
    dec, found, i = json.JSONDecoder(), [], 0
    while (i := prompt.find("{", i)) >= 0:
        try:
            obj, end = dec.raw_decode(prompt, i)
        except ValueError:
            i += 1
            continue
        if isinstance(obj, dict):
            found.append((i, obj))
        i = end
    first = prompt.find("JSON")
    base = next((o for p, o in found if p > first >= 0), found[0][1] if found else None)
    if base is None:
        return None
    for m in re.finditer(r'add "(\w+)" to the JSON object', prompt):
        starts = [p for p in (prompt.find("[", m.end()), prompt.find("{", m.end())) if p >= 0]
        try:
            base[m[1]] = dec.raw_decode(prompt, min(starts))[0]
        except (ValueError, IndexError):
            pass
    return base

STOP = set("the and for with what did that this you are was were have has can will about from into your our "
           "they them then than there which when where who how why all any but not its".split())

class Filler:
    """Fills a JSON template with values from the material lines: item k of a list draws on line k."""

    def __init__(self, lines, prompt):
        self.lines = lines
        self.words = list(dict.fromkeys(w for l in lines for w in re.findall(r"[^\W\d_]{3,}", l["text"])
                                        if w.lower() not in STOP))
        self.desc = dict(re.findall(r"(?m)^\s*-\s*(\w+):\s*(.+)$", prompt))
        self.numbered = any(l["i"] is not None for l in lines)

    def line(self, k):
        return self.lines[k % len(self.lines)] if self.lines else {"i": None, "ts": None, "who": None, "text": ""}

    def fill(self, tpl, key="", k=0):
        if isinstance(tpl, dict):
            return {kk: self.fill(v, kk, k) for kk, v in tpl.items()}
        if isinstance(tpl, list):
            if not tpl:
                return []
            one_word = isinstance(tpl[0], str) and self.is_word(tpl[0], key)
            n = (min(len(self.words), 10) if one_word else len(self.lines) if self.numbered
                 else min(len(self.lines), max(len(tpl), 3)))
            return [self.fill(tpl[j % len(tpl)], key, k + j) for j in range(n)]
        if isinstance(tpl, bool) or tpl is None:
            return tpl
        if isinstance(tpl, int):
            i = self.line(k)["i"]
            return k if i is None else i
        if isinstance(tpl, float):
            return tpl
        return self.string(str(tpl), key, k)

    def is_word(self, tpl, key):
        d = self.desc.get(key, "") if tpl.strip(". …") == "" else tpl
        return len(d.split()) <= 1 and not re.fullmatch(r"[A-Z?][A-Z0-9?]{0,3}", d)

    def string(self, tpl, key, k):
        line, low = self.line(k), key.lower()
        if "mm:ss" in tpl or low in ("time", "timestamp"):
            return line["ts"] or "00:00"
        if "YYYY-MM-DD" in tpl:
            m = re.search(r"\d{4}-\d\d-\d\d", line["text"])
            return m[0] if m else None
        if re.fullmatch(r"\w+(\|\w+)+", tpl):            # "high|medium|low": one of the options
            opts = tpl.split("|")
            return opts[zlib.crc32(line["text"].encode()) % len(opts)]
        if re.fullmatch(r"[A-Z?][A-Z0-9?]{0,3}", tpl):    # a label such as "S1", "A" or "?"
            return tpl
        if low in ("speaker", "owner", "assignee", "placeholder") and line["who"]:
            return line["who"]
        d = self.desc.get(key, "") if tpl.strip(". …") == "" else tpl
        if self.is_word(tpl, key):
            return self.words[k % len(self.words)] if self.words else ""
        if d.endswith("or null") and not re.search(r"\d|day\b|week|month", line["text"], re.I):
            return None
        m = re.search(r"(\d+)(?:\s*(?:-|to)\s*\d+)?[ -]+sentence", d)
        if m or "sentence" in d:
            n = int(m[1]) if m else 1
            return " ".join(self.line(k + j)["text"] for j in range(min(n, len(self.lines) or 1)))
        m = re.search(r"at most (\d+) words", d)
        limit = int(m[1]) if m else min(max(len(d.split()), 3), 12)
        return " ".join(line["text"].split()[:limit])

def glossary_fixes(prompt, lines):
    """For each term the prompt's <glossary> lists, the transcript phrase most like it by its letters
    (case and spaces ignored) when near enough, as {"from": phrase, "to": term}."""
    block = re.search(r"<glossary>(.*?)</glossary>", prompt, re.S)
    terms = re.findall(r"(?m)^- (.+?)\s*$", block[1]) if block else []
    key = lambda s: re.sub(r"\W|_", "", s).lower()
    fixes = []
    for term in terms:
        target, span = key(term), len(term.split()) + 2   # phrases of up to two words more than the term
        best, score = None, 0.65                        # below this, no phrase is near enough
        for l in lines:
            words = list(re.finditer(r"[\w'-]+", l["text"]))
            for i in range(len(words)):
                for j in range(i, min(i + span, len(words))):
                    phrase = l["text"][words[i].start():words[j].end()]
                    r = difflib.SequenceMatcher(None, key(phrase), target).ratio()
                    if r > score and phrase != term:
                        best, score = phrase, r
        if best is not None:
            fixes.append({"from": best, "to": term})
    return fixes

def agenda_rows(prompt, lines):
    """One row per item of the prompt's <agenda>: covered, with the line, when a transcript line shares
    a word with it (words of three letters or more, compared by their first five letters)."""
    block = re.search(r"(?m)^<agenda>$(.*?)^</agenda>", prompt, re.S)
    stems = lambda s: {w.lower()[:5] for w in re.findall(r"[^\W\d_]{3,}", s) if w.lower() not in STOP}
    said = [(l["text"], stems(l["text"])) for l in lines]
    rows = []
    for item in re.findall(r"(?m)^- (.+?)\s*$", block[1]) if block else []:
        want = stems(item)
        text, shared = max(((t, s & want) for t, s in said), key=lambda p: len(p[1]), default=(None, set()))
        rows.append({"item": item, "covered": bool(shared), "notes": text if shared else "Not discussed"})
    return rows

def clarified(prompt):
    """The user's answers in <user_clarifications>, as one sentence naming each question and answer."""
    block = re.search(r"(?m)^<user_clarifications>$(.*?)^</user_clarifications>", prompt, re.S)
    pairs = re.findall(r"Q: (.*?)\nA: (.*?)\s*(?=\nQ: |$)", block[1].strip(), re.S) if block else []
    return " ".join(f"Asked {' '.join(q.split())} the user answered: {' '.join(a.split())}." for q, a in pairs)

def relabel(turns, prompt):
    """Speaker turns keep at most the N labels of "The meeting has N speakers in total.": the label
    seen k-th becomes the (k mod N)-th, so with 1 every turn has the same label."""
    m = re.search(r"The meeting has (\d+) speakers in total\.", prompt)
    if not m:
        return turns
    labels = list(dict.fromkeys(t.get("s") for t in turns))
    kept = {label: labels[k % max(int(m[1]), 1)] for k, label in enumerate(labels)}
    for t in turns:
        t["s"] = kept[t.get("s")]
    return turns

def reply_for(messages, json_mode):
    prompt = "\n".join(text_of(m.get("content")) for m in messages)
    lines = material(messages)
    if json_mode and "# Task: fix misheard terms" in prompt:
        return json.dumps({"fixes": glossary_fixes(prompt, lines)}, ensure_ascii=False)
    if json_mode:
        tpl = template(prompt)
        if tpl is not None:
            out = Filler(lines, prompt).fill(tpl)
            if "agenda" in out:
                out["agenda"] = agenda_rows(prompt, lines)
            if isinstance(out.get("turns"), list):
                out["turns"] = relabel(out["turns"], prompt)
            told = clarified(prompt)
            if isinstance(out.get("summary"), str) and told:
                out["summary"] = (out["summary"] + " " + told).strip()
            return json.dumps(out, ensure_ascii=False)
    users = [text_of(m.get("content")).strip() for m in messages if m.get("role") == "user"]
    last = users[-1] if users else ""
    words = last.split()
    text = f'You wrote {len(words)} words: "{" ".join(words[:40])}{" ..." if len(words) > 40 else ""}".'
    if "<transcript>" in prompt and lines:
        who = sorted({l["who"] for l in lines if l["who"]})
        text += (f" The transcript has {len(lines)} lines" + (f" from {', '.join(who)}" if who else "") +
                 f". It begins: {lines[0]['text']} It ends: {lines[-1]['text']}")
    return json.dumps({"text": text}) if json_mode else text

def tokens(s):
    return max(1, (len(s) + 3) // 4)

def limited(text, limit):
    """The reply cut to the output limit (about 4 characters a token), and the finish reason."""
    return (text[: limit * 4], "length") if limit and tokens(text) > limit else (text, "stop")

def pieces(text):
    return re.findall(r"(?:\S+\s*){1,3}|\s+", text)

# ---------------------------------------------------------------- speech to text

def analyse(data, speakers=None):
    """Segments of sound in a PCM WAV: [(start s, end s, dBFS, speaker index)] and the duration."""
    try:
        w = wave.open(io.BytesIO(data))
    except (wave.Error, EOFError) as e:
        raise ValueError(f"the stand-in decodes only PCM WAV audio ({e})")
    rate, ch, width = w.getframerate(), w.getnchannels(), w.getsampwidth()
    raw = w.readframes(w.getnframes())
    if width == 1:
        s = array("h", ((b - 128) << 8 for b in raw))
    elif width in (2, 4):
        s = array("h" if width == 2 else "i", raw)
        if sys.byteorder == "big":
            s.byteswap()
        if width == 4:
            s = array("h", (v >> 16 for v in s))
    else:
        raise ValueError(f"the stand-in decodes 8, 16 or 32-bit PCM WAV, not {8 * width}-bit")
    s, hop = s[::ch], max(1, rate // 50)                              # first channel, 20 ms frames
    rms = [math.sqrt(sum(v * v for v in s[i:i + hop]) / hop) for i in range(0, len(s) - hop + 1, hop)]
    if not rms:
        return [], len(s) / rate
    floor = sorted(rms)[len(rms) // 10]
    thr = max(200.0, 3 * floor)
    stretches, start, last = [], None, None
    for f, r in enumerate(rms + [0.0] * 16):
        if r >= thr:
            start = f if start is None else start
            last = f
        elif start is not None and f - last > 15:                     # 300 ms of quiet ends a stretch
            if last - start >= 4:
                stretches.append((start, last + 1))
            start = None
    feats = []
    for a, b in stretches:
        seg = s[a * hop:b * hop]
        zc = sum(1 for x, y in zip(seg, seg[1:]) if (x < 0) != (y < 0)) * rate / len(seg)
        db = 20 * math.log10(max(1e-9, sum(rms[a:b]) / (b - a) / 32768))
        feats.append((db, zc))
    labels = cluster(feats, speakers)
    return [(a * hop / rate, b * hop / rate, f[0], l) for (a, b), f, l in zip(stretches, feats, labels)], len(s) / rate

def cluster(feats, k=None):
    """k-means over (loudness, zero-crossing rate) scaled by their spread; labels numbered in order
    of first appearance. Without k, two groups are kept only when they stand well apart."""
    if not feats:
        return []
    sd = [max(1e-9, math.sqrt(sum((f[d] - sum(g[d] for g in feats) / len(feats)) ** 2 for f in feats) / len(feats)))
          for d in (0, 1)]
    pts = [(f[0] / sd[0], f[1] / sd[1]) for f in feats]
    kk = max(1, min(k or 2, len(pts)))
    order = sorted(pts)
    cents = [order[(2 * j + 1) * len(order) // (2 * kk)] for j in range(kk)]
    for _ in range(20):
        lab = [min(range(kk), key=lambda c: math.dist(p, cents[c])) for p in pts]
        cents = [tuple(sum(p[d] for p, l in zip(pts, lab) if l == c) / max(1, lab.count(c)) for d in (0, 1))
                 if c in lab else cents[c] for c in range(kk)]
    if k is None and kk == 2 and math.dist(*cents) < 2.0:
        lab = [0] * len(pts)
    first = list(dict.fromkeys(lab))
    return [first.index(l) for l in lab]

def describe(seg):
    return f"speech {seg[1] - seg[0]:.1f} s, {seg[2]:.0f} dBFS"

def confidence(seg):
    return round(min(1.0, max(0.1, 1 + seg[2] / 60)), 2)

# ---------------------------------------------------------------- text to speech

def mp3(text, voice):
    """MPEG-1 Layer III, 44.1 kHz mono, 128 kbit/s: each word a steady tone (pitch from the word and
    the voice) about 50 ms a letter, then 80 ms of silence. The tone is one spectral line per granule,
    coded in the count1 region with table B; silent granules carry no bits."""
    base = zlib.crc32(voice.encode()) % 4
    grans = []
    for w in re.findall(r"\w+", text):
        grans += [6 + base + zlib.crc32(w.lower().encode()) % 8] * max(8, 4 * len(w)) + [None] * 6
    grans += [None] * (2 + len(grans) % 2)
    out, rem = bytearray(), 0
    for f in range(0, len(grans), 2):
        rem += 144 * 128000 % 44100
        pad = rem >= 44100
        rem -= 44100 if pad else 0
        side, main = "0" * 18, ""                                 # main_data_begin, private bits, scfsi
        for line in grans[f:f + 2]:
            bits = "" if line is None else "1111" * (line // 4) + format(15 - (8 >> line % 4), "04b") + "0"
            side += format(len(bits), "012b") + "0" * 9 + format(202 if bits else 0, "08b") + "0" * 29 + "1"
            main += bits
        body = side + main
        body += "0" * (-len(body) % 8)
        frame = bytes([0xFF, 0xFB, 0x90 | pad << 1, 0xC4]) + int(body, 2).to_bytes(len(body) // 8, "big")
        out += frame + bytes(417 + pad - len(frame))
    return bytes(out)

# ---------------------------------------------------------------- HTTP

class Handler(BaseHTTPRequestHandler):
    def reply(self, code, body, ctype="application/json"):
        data = body if isinstance(body, bytes) else json.dumps(body, ensure_ascii=False).encode()
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def start_stream(self, ctype):
        self.send_response(200)
        self.send_header("Content-Type", ctype)
        self.send_header("Connection", "close")
        self.end_headers()
        self.close_connection = True

    def emit(self, line):
        self.wfile.write(line.encode() + b"\n")
        self.wfile.flush()

    def authorized(self, service):
        if service is None:                                   # Ollama takes a key but needs none
            return True
        auth = self.headers.get("Authorization", "")
        key = {"openai": auth[7:] if auth.startswith("Bearer ") else "", "assemblyai": auth,
               "elevenlabs": self.headers.get("xi-api-key", ""),
               "deepgram": auth[6:] if auth.startswith("Token ") else ""}[service].strip()
        if key and KEY in (None, key):
            return True
        msg = f"Invalid or missing API key (the stand-in for {service})"
        self.reply(401, {"openai": {"error": {"message": msg, "type": "invalid_request_error", "code": "invalid_api_key"}},
                         "assemblyai": {"error": msg},
                         "elevenlabs": {"detail": {"status": "invalid_api_key", "message": msg}},
                         "deepgram": {"err_code": "INVALID_AUTH", "err_msg": msg}}[service])
        return False

    def body(self):
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def do_GET(self):
        self.route("GET")

    def do_POST(self):
        self.route("POST")

    def route(self, method):
        url = urlparse(self.path)
        self.query = {k: v[0] for k, v in parse_qs(url.query).items()}
        for m, pattern, service, fn in ROUTES:
            hit = re.fullmatch(r"(?:/.*)?" + pattern, url.path)
            if m == method and hit:
                if self.authorized(service):
                    try:
                        fn(self, *hit.groups())
                    except (ValueError, KeyError, TypeError) as e:     # a request the stand-in cannot read
                        self.reply(400, {"error": {"message": f"Bad request: {e}"}})
                return
        self.reply(404, {"error": {"message": f"The stand-in has no {method} {url.path}"}})

    # OpenAI-compatible
    def openai_chat(self):
        req = json.loads(self.body())
        MODELS.add(req["model"])
        json_mode = (req.get("response_format") or {}).get("type") == "json_object"
        text, finish = limited(reply_for(req["messages"], json_mode),
                               req.get("max_completion_tokens") or req.get("max_tokens"))
        prompt = sum(tokens(text_of(m.get("content"))) for m in req["messages"])
        usage = {"prompt_tokens": prompt, "completion_tokens": tokens(text), "total_tokens": prompt + tokens(text)}
        head = {"id": "chatcmpl-" + uuid.uuid4().hex[:12], "created": int(time.time()), "model": req["model"]}
        if not req.get("stream"):
            return self.reply(200, {**head, "object": "chat.completion", "usage": usage, "choices": [
                {"index": 0, "message": {"role": "assistant", "content": text}, "finish_reason": finish}]})
        self.start_stream("text/event-stream")
        chunk = {**head, "object": "chat.completion.chunk"}
        for n, p in enumerate(pieces(text)):
            delta = {"role": "assistant", "content": p} if n == 0 else {"content": p}
            self.emit("data: " + json.dumps({**chunk, "choices": [{"index": 0, "delta": delta, "finish_reason": None}]}) + "\n")
        self.emit("data: " + json.dumps({**chunk, "usage": usage, "choices": [{"index": 0, "delta": {}, "finish_reason": finish}]}) + "\n")
        self.emit("data: [DONE]\n")

    def openai_models(self):
        self.reply(200, {"object": "list", "data": [{"id": m, "object": "model", "owned_by": "stand-in"} for m in sorted(MODELS)]})

    # Ollama
    def ollama_chat(self):
        req = json.loads(self.body())
        MODELS.add(req["model"])
        text, finish = limited(reply_for(req["messages"], req.get("format") == "json"),
                               (req.get("options") or {}).get("num_predict"))
        head = {"model": req["model"], "created_at": time.strftime("%Y-%m-%dT%H:%M:%SZ", time.gmtime())}
        done = {"done": True, "done_reason": finish, "prompt_eval_count": sum(tokens(text_of(m.get("content"))) for m in req["messages"]),
                "eval_count": tokens(text)}
        if req.get("stream", True) is False:
            return self.reply(200, {**head, "message": {"role": "assistant", "content": text}, **done})
        self.start_stream("application/x-ndjson")
        for p in pieces(text):
            self.emit(json.dumps({**head, "message": {"role": "assistant", "content": p}, "done": False}))
        self.emit(json.dumps({**head, "message": {"role": "assistant", "content": ""}, **done}))

    def ollama_tags(self):
        self.reply(200, {"models": [{"name": m, "model": m, "size": 0, "details": {"family": "stand-in"}} for m in sorted(MODELS)]})

    # AssemblyAI
    def aai_upload(self):
        uid = uuid.uuid4().hex
        UPLOADS[uid] = self.body()
        self.reply(200, {"upload_url": f"http://{self.headers.get('Host', 'localhost')}/v2/upload/{uid}"})

    def aai_start(self):
        req = json.loads(self.body())
        jid, url = uuid.uuid4().hex, req["audio_url"]
        job = {"id": jid, "audio_url": url, "speech_model": req.get("speech_model"),
               "language_code": req.get("language_code") or "en", "speaker_labels": req.get("speaker_labels", False)}
        try:
            uploaded = UPLOADS.get(url.rstrip("/").rsplit("/", 1)[-1])
            segs, dur = analyse(uploaded if uploaded is not None else urlopen(url, timeout=60).read(), req.get("speakers_expected"))
            job.update(status="completed", audio_duration=round(dur), text=" ".join(describe(g) for g in segs),
                       utterances=[{"start": round(g[0] * 1000), "end": round(g[1] * 1000), "text": describe(g),
                                    "speaker": chr(65 + g[3]), "confidence": confidence(g)} for g in segs]
                       if job["speaker_labels"] else None)
        except (ValueError, OSError) as e:
            job.update(status="error", error=f"Transcoding failed: {e}")
        JOBS[jid] = job
        self.reply(200, {**{k: v for k, v in job.items() if k in ("id", "audio_url", "speech_model", "language_code")}, "status": "queued"})

    def aai_poll(self, jid):
        if jid not in JOBS:
            return self.reply(404, {"error": "Transcript not found"})
        self.reply(200, JOBS[jid])

    # ElevenLabs
    def el_stt(self):
        msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
            b"Content-Type: " + self.headers["Content-Type"].encode() + b"\r\n\r\n" + self.body())
        form = {p.get_param("name", header="content-disposition"): p.get_payload(decode=True) for p in msg.iter_parts()}
        n = form.get("num_speakers")
        try:
            segs, dur = analyse(form["file"], int(n) if n else None)
        except ValueError as e:
            return self.reply(400, {"detail": {"status": "invalid_content", "message": str(e)}})
        words = []
        for g in segs:
            toks = describe(g).split()
            step = (g[1] - g[0]) / len(toks)
            for j, t in enumerate(toks):
                a = round(g[0] + j * step, 3)
                if words:
                    words.append({"text": " ", "start": words[-1]["end"], "end": a, "type": "spacing", "speaker_id": f"speaker_{g[3]}"})
                words.append({"text": t, "start": a, "end": round(a + step, 3), "type": "word", "speaker_id": f"speaker_{g[3]}"})
        lang = (form.get("language_code") or b"eng").decode()
        self.reply(200, {"language_code": lang, "language_probability": 1.0,
                         "text": " ".join(describe(g) for g in segs), "words": words})

    def el_voices(self):
        self.reply(200, {"voices": [{"voice_id": v, "name": n, "category": "generated"} for v, n in VOICES.items()]})

    def el_tts(self, voice):
        req = json.loads(self.body())
        VOICES.setdefault(voice, f"Voice {voice}")
        if not self.query.get("output_format", "mp3").startswith("mp3"):
            return self.reply(400, {"detail": {"status": "invalid_output_format", "message": "The stand-in makes MP3 only"}})
        self.reply(200, mp3(req["text"], voice), "audio/mpeg")

    # Deepgram
    def dg_listen(self):
        try:
            segs, dur = analyse(self.body())
        except ValueError as e:
            return self.reply(400, {"err_code": "Bad Request", "err_msg": str(e)})
        text = " ".join(describe(g) for g in segs)
        lang = self.query.get("language") or "en"
        self.reply(200, {
            "metadata": {"request_id": str(uuid.uuid4()), "duration": round(dur, 3), "channels": 1,
                         "models": [self.query.get("model", "nova-3")]},
            "results": {
                "channels": [{"detected_language": lang, "alternatives": [{"transcript": text, "confidence":
                              round(sum(map(confidence, segs)) / len(segs), 2) if segs else 0.0}]}],
                "utterances": [{"start": round(g[0], 3), "end": round(g[1], 3), "transcript": describe(g), "channel": 0,
                                "speaker": g[3], "confidence": confidence(g), "id": str(uuid.uuid4())} for g in segs]}})

ROUTES = [
    ("POST", "/chat/completions", "openai", Handler.openai_chat),
    ("GET", "/models", "openai", Handler.openai_models),
    ("POST", "/api/chat", None, Handler.ollama_chat),
    ("GET", "/api/tags", None, Handler.ollama_tags),
    ("POST", "/v2/upload", "assemblyai", Handler.aai_upload),
    ("POST", "/v2/transcript", "assemblyai", Handler.aai_start),
    ("GET", "/v2/transcript/([0-9a-f]+)", "assemblyai", Handler.aai_poll),
    ("POST", "/v1/speech-to-text", "elevenlabs", Handler.el_stt),
    ("GET", "/v1/voices", "elevenlabs", Handler.el_voices),
    ("POST", "/v1/text-to-speech/([^/]+)(?:/stream)?", "elevenlabs", Handler.el_tts),
    ("POST", "/v1/listen", "deepgram", Handler.dg_listen),
]

if __name__ == "__main__":
    ap = argparse.ArgumentParser(description="AI provider stand-in for running SyviLin locally")
    ap.add_argument("--host", default="127.0.0.1")
    ap.add_argument("--port", type=int, default=8765)
    ap.add_argument("--key", help="accept only this API key (default: any non-empty key)")
    args = ap.parse_args()
    KEY = args.key
    print(f"AI provider stand-in on http://{args.host}:{args.port}", flush=True)
    ThreadingHTTPServer((args.host, args.port), Handler).serve_forever()
