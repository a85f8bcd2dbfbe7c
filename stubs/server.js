/*
 * Stand-in for the servers the forum talks to, in one Node process on loopback:
 * - three realtime databases (firebase-server; community :9101, config :9102, open :9103), which the
 *   legacy Firebase Java client connects to at http://localhost:PORT; GET <db>/<path>.json reads them;
 * - on :9100 the microblog API (/microblog/<entity>/<action>, writes into the community database),
 *   translation (/translate), the picture store (/pictures/...), the Parse REST calls (/parse/...)
 *   and GET /log, everything received so far.
 * Ports: STUB_HTTP_PORT, STUB_COMMUNITY_PORT, STUB_CONFIG_PORT, STUB_OPEN_PORT.
 */
const http = require('http');
const crypto = require('crypto');
const querystring = require('querystring');
const FirebaseServer = require('firebase-server');

const HOST = '127.0.0.1';
const env = process.env;
const port = (name, def) => Number(env[name]) || def;
const ports = [port('STUB_HTTP_PORT', 9100), port('STUB_COMMUNITY_PORT', 9101),
    port('STUB_CONFIG_PORT', 9102), port('STUB_OPEN_PORT', 9103)];

// The handshake names the host the client reconnects to, so each instance is named after its own address.
const databases = [[ports[1], null], [ports[2], {regulation: {version: 1}}], [ports[3], null]]
    .map(([p, data]) => new FirebaseServer({port: p, address: HOST, rest: true}, `localhost:${p}`, data));
// Writes through the instance's own reference reach connected clients. They never resolve (the
// instance is offline), so nothing awaits them; reads are answered from its complete local copy.
const db = databases[0].baseRef;
const log = {microblog: [], translate: [], pictures: [], parse: []};

class HttpError extends Error {
    constructor(status, message) { super(message); this.status = status; }
}
const fail = (status, message) => { throw new HttpError(status, message); };
const val = async (path) => (await db.child(path).once('value')).val();
const md5 = (s) => crypto.createHash('md5').update(s, 'utf8').digest('hex');

// ---- microblog API: each handler gathers one multi-path update of the community database ----

function need(body, ...names) {
    for (const f of names) {
        if (body[f] === undefined || body[f] === null || body[f] === '') fail(400, `missing ${f}`);
    }
}
async function user(uid) {
    return (await val(`coreData/user/${uid}`)) || fail(404, `unknown user ${uid}`);
}
async function topic(id) {
    return (await val(`coreData/topic/${id}`)) || fail(404, `unknown topic ${id}`);
}
async function bump(u, path, delta) {
    u[path] = Math.max(0, ((await val(path)) || 0) + delta);
}
const keys = async (path) => Object.keys((await val(path)) || {});
const fields = (body) => { const copy = {...body}; delete copy.appId; return copy; };
const COUNTERS = ['followCount', 'fansCount', 'beLikeCount', 'visitCount', 'topicCount',
    'unreadBeCommentCount', 'unreadChatMsgCount'];

const microblog = {
    async 'user/register'(b) {
        need(b, 'serverId', 'gameUid');
        const users = Object.values((await val('coreData/user')) || {});
        const known = users.find((x) => String(x.serverId) === String(b.serverId) && String(x.gameUid) === String(b.gameUid));
        if (known) return {uid: known.uid};
        const uid = db.push().key;
        const created = {...fields(b), uid, accountId: b.gameUid, registerTime: Date.now()};
        COUNTERS.forEach((c) => { created[c] = 0; });
        return [{[`coreData/user/${uid}`]: created}, {uid}];
    },
    async 'user/update'(b) {
        need(b, 'uid', 'userInfoMap');
        await user(b.uid);
        if (typeof b.userInfoMap !== 'object') fail(400, 'userInfoMap is not an object');
        const u = {};
        Object.entries(b.userInfoMap).forEach(([k, v]) => { u[`coreData/user/${b.uid}/${k}`] = v; });
        return [u, {uid: b.uid}];
    },
    async 'topic/create'(b) {
        need(b, 'createUid');
        await user(b.createUid);
        const id = db.push().key;
        const time = b.createTime || Date.now();
        const u = {[`coreData/topic/${id}`]: {...fields(b), id, createTime: time, lastUpdateTime: time,
            readCount: 0, commentCount: 0, likeCount: 0}};
        await bump(u, `coreData/user/${b.createUid}/topicCount`, 1);
        for (const fan of await keys(`freeData/userFans/${b.createUid}`)) u[`freeData/userTopicOfFollow/${fan}/${id}`] = time;
        return [u, {id}];
    },
    async 'topic/read'(b) {
        need(b, 'topicId');
        await topic(b.topicId);
        const u = {};
        await bump(u, `coreData/topic/${b.topicId}/readCount`, 1);
        return [u, {}];
    },
    async 'comment/create'(b) {
        need(b, 'topicId', 'createUid');
        const t = await topic(b.topicId);
        await user(b.createUid);
        const id = db.push().key;
        const time = b.createTime || Date.now();
        const now = Date.now();
        const u = {[`coreData/comment/${id}`]: {...fields(b), id, createTime: time, lastUpdateTime: time},
            [`coreData/topic/${b.topicId}/lastUpdateTime`]: now,
            [`freeData/userComment/${b.createUid}/${id}`]: time,
            [`freeData/userBeComment/${t.createUid}/${id}`]: time};
        await bump(u, `coreData/topic/${b.topicId}/commentCount`, 1);
        await bump(u, `coreData/user/${t.createUid}/unreadBeCommentCount`, 1);
        for (const fan of await keys(`freeData/userFans/${t.createUid}`)) u[`freeData/userTopicOfFollow/${fan}/${b.topicId}`] = now;
        return [u, {id}];
    },
    async 'comment/readbe'(b) {
        need(b, 'uid');
        await user(b.uid);
        return [{[`coreData/user/${b.uid}/unreadBeCommentCount`]: 0}, {}];
    },
    async 'like/create'(b) {
        need(b, 'createUid');
        const u = {};
        const time = Date.now();
        if (b.topicId) {
            await topic(b.topicId);
            if (await findLike(b)) fail(400, 'topic already liked');
            const likeId = db.push().key;
            u[`coreData/likeOfTopic/${likeId}`] = {likeId, topicId: b.topicId, createUid: b.createUid, createTime: time};
            await bump(u, `coreData/topic/${b.topicId}/likeCount`, 1);
            return [u, {likeId}];
        }
        need(b, 'targetUid');
        await user(b.targetUid);
        if (await val(`freeData/userLikeUser/${b.createUid}/${b.targetUid}`)) fail(400, 'user already liked');
        u[`freeData/userLikeUser/${b.createUid}/${b.targetUid}`] = time;
        u[`freeData/userBeLike/${b.targetUid}/${b.createUid}`] = {createtime: time};
        await bump(u, `coreData/user/${b.targetUid}/beLikeCount`, 1);
        return [u, {}];
    },
    async 'like/cancel'(b) {
        need(b, 'createUid');
        const u = {};
        if (b.topicId) {
            const like = (await findLike(b)) || fail(404, 'no such like');
            u[`coreData/likeOfTopic/${like.likeId}`] = null;
            await bump(u, `coreData/topic/${b.topicId}/likeCount`, -1);
            return [u, {}];
        }
        need(b, 'targetUid');
        if (!await val(`freeData/userLikeUser/${b.createUid}/${b.targetUid}`)) fail(404, 'no such like');
        u[`freeData/userLikeUser/${b.createUid}/${b.targetUid}`] = null;
        u[`freeData/userBeLike/${b.targetUid}/${b.createUid}`] = null;
        await bump(u, `coreData/user/${b.targetUid}/beLikeCount`, -1);
        return [u, {}];
    },
    async 'fans/concern'(b) {
        return follow(b, true);
    },
    async 'fans/unconcern'(b) {
        return follow(b, false);
    },
    async 'visit/create'(b) {
        need(b, 'fromUid', 'targetUid');
        await user(b.targetUid);
        const u = {[`freeData/userBeVisit/${b.targetUid}/${b.fromUid}`]: {createtime: Date.now()}};
        await bump(u, `coreData/user/${b.targetUid}/visitCount`, 1);
        return [u, {}];
    },
    async 'inform/create'(b) {
        need(b, 'fromUid', 'topicId');
        await topic(b.topicId);
        const id = db.push().key;
        return [{[`freeData/inform/${id}`]: {id, fromUid: b.fromUid, topicId: b.topicId, createTime: Date.now()}}, {id}];
    },
    async 'message/send'(b) {
        need(b, 'senderUid', 'receiverUid', 'text');
        const [s, r] = [b.senderUid, b.receiverUid];
        await user(s);
        await user(r);
        const id = db.push().key;
        const time = b.sendLocalTime || Date.now();
        const u = {[`coreData/message/${id}`]: {...fields(b), sendLocalTime: time},
            [`freeData/messageIdList/${s}/${r}/${id}`]: time, [`freeData/messageIdList/${r}/${s}/${id}`]: time};
        for (const [a, o, add] of [[s, r, 0], [r, s, 1]]) {
            const old = (await val(`freeData/messageChannel/${a}/${o}`)) || {};
            u[`freeData/messageChannel/${a}/${o}`] = {lastMessage: b.text, lastUpdateTime: time,
                unreadCount: (old.unreadCount || 0) + add, createtime: old.createtime || time};
        }
        await bump(u, `coreData/user/${r}/unreadChatMsgCount`, 1);
        return [u, {id}];
    },
    async 'message/read'(b) {
        need(b, 'uid', 'oppositeUid');
        await user(b.uid);
        const unread = (await val(`freeData/messageChannel/${b.uid}/${b.oppositeUid}/unreadCount`)) || 0;
        if (!unread) return {};
        const u = {[`freeData/messageChannel/${b.uid}/${b.oppositeUid}/unreadCount`]: 0};
        await bump(u, `coreData/user/${b.uid}/unreadChatMsgCount`, -unread);
        return [u, {}];
    },
    async 'channel/remove'(b) {
        need(b, 'uid', 'channelId');
        const channel = (await val(`freeData/messageChannel/${b.uid}/${b.channelId}`)) || fail(404, 'no such channel');
        const u = {[`freeData/messageChannel/${b.uid}/${b.channelId}`]: null};
        await bump(u, `coreData/user/${b.uid}/unreadChatMsgCount`, -(channel.unreadCount || 0));
        return [u, {}];
    },
};

async function findLike(b) {
    const likes = Object.values((await val('coreData/likeOfTopic')) || {});
    return likes.find((l) => l.topicId === b.topicId && l.createUid === b.createUid);
}

async function follow(b, on) {
    need(b, 'fromUid', 'targetUid');
    const [from, target] = [b.fromUid, b.targetUid];
    await user(from);
    await user(target);
    const following = await val(`freeData/userFollow/${from}/${target}`);
    if (on && following) fail(400, 'already following');
    if (!on && !following) fail(404, 'not following');
    const time = Date.now();
    const u = {[`freeData/userFollow/${from}/${target}`]: on ? {createtime: time} : null,
        [`freeData/userFans/${target}/${from}`]: on ? {createtime: time} : null};
    await bump(u, `coreData/user/${from}/followCount`, on ? 1 : -1);
    await bump(u, `coreData/user/${target}/fansCount`, on ? 1 : -1);
    const topics = Object.values((await val('coreData/topic')) || {}).filter((t) => t.createUid === target);
    topics.forEach((t) => { u[`freeData/userTopicOfFollow/${from}/${t.id}`] = on ? t.lastUpdateTime : null; });
    return [u, {}];
}

// Requests run one after another so that the counters read by one are not changed under it.
let queue = Promise.resolve();
function runMicroblog(route, body) {
    const handler = Object.prototype.hasOwnProperty.call(microblog, route) && microblog[route];
    if (!handler) fail(404, `unknown route ${route}`);
    if (!body.appId) fail(400, 'missing appId');
    const run = queue.then(async () => {
        const result = await handler(body);
        if (!Array.isArray(result)) return result;
        db.update(result[0]);
        return result[1];
    });
    queue = run.catch(() => {});
    return run;
}

// ---- translation: source language from the text, word lists aligned by their English meaning ----

const WORDS = {
    'en': 'hello good morning night thanks yes no friend friends game today i you we love play very and world team win help new fun is happy day together my',
    'fr': "bonjour bon matin nuit merci oui non ami amis jeu aujourd'hui je tu nous aime jouer très et monde équipe gagner aide nouveau amusant est heureux jour ensemble mon",
    'de': 'hallo gut morgen nacht danke ja nein freund freunde spiel heute ich du wir liebe spielen sehr und welt mannschaft gewinnen hilfe neu spaß ist glücklich tag zusammen mein',
    'es': 'hola bueno mañana noche gracias sí no amigo amigos juego hoy yo tú nosotros amo jugar muy y mundo equipo ganar ayuda nuevo divertido es feliz día juntos mi',
    'zh-CN': '你好 好 早上 晚上 谢谢 是的 不 朋友 朋友们 游戏 今天 我 你 我们 爱 玩 很 和 世界 团队 赢 帮助 新 有趣 是 快乐 天 一起 我的',
};
Object.keys(WORDS).forEach((lang) => { WORDS[lang] = WORDS[lang].split(' '); });
const HINTS = {fr: /[çèêëàâîôûœ]/i, de: /[äöüß]/i, es: /[ñáíóú¿¡]/i};

function detect(text) {
    if (/\p{Script=Han}/u.test(text)) return 'zh-CN';
    const words = (text.toLowerCase().match(/[\p{L}']+/gu) || []);
    let best = 'en';
    let bestScore = 0;
    for (const lang of ['en', 'fr', 'de', 'es']) {
        const score = words.filter((w) => WORDS[lang].includes(w)).length + (HINTS[lang] && HINTS[lang].test(text) ? 2 : 0);
        if (score > bestScore) [best, bestScore] = [lang, score];
    }
    return best;
}

// Splits a run of Chinese characters into the longest listed words; unlisted characters stay together.
function segment(run) {
    const out = [];
    for (let i = 0; i < run.length;) {
        const word = WORDS['zh-CN'].filter((w) => run.startsWith(w, i)).sort((a, b) => b.length - a.length)[0];
        if (word) out.push(word);
        else if (out.length && !WORDS['zh-CN'].includes(out[out.length - 1])) out[out.length - 1] += run[i];
        else out.push(run[i]);
        i += word ? word.length : 1;
    }
    return out;
}

function translateText(text, from, to) {
    if (from === to) return text;
    const word = (w) => {
        const i = WORDS[from].indexOf(w.toLowerCase());
        if (i < 0) return w;
        const r = WORDS[to][i];
        return w[0] !== w[0].toLowerCase() && to !== 'zh-CN' ? r[0].toUpperCase() + r.slice(1) : r;
    };
    const out = from === 'zh-CN'
        ? text.replace(/\p{Script=Han}+/gu, (run) => segment(run).map(word).join(' '))
        : text.replace(/[\p{L}']+/gu, word);
    return to === 'zh-CN' ? out.replace(/(\p{Script=Han})\s+(?=\p{Script=Han})/gu, '$1') : out;
}

function translate(form) {
    need(form, 'sc', 'tf', 't', 'ch', 'sig');
    if (form.ch !== 'YOUR_CHANNEL_ID' || form.sig !== md5(form.sc + form.tf + form.ch + form.t + 'YOUR_SECRET')) {
        fail(403, 'bad signature');
    }
    // The game's table codes (zh_CN) are taken as the service's (zh-CN).
    const target = form.tf.replace('_', '-');
    if (!WORDS[target]) fail(400, `unsupported language ${form.tf}`);
    const originalLang = detect(form.sc);
    return {originalLang, targetLang: form.tf, translateMsg: translateText(form.sc, originalLang, target)};
}

// ---- pictures: kept in memory under "<dir>/<name>" ----

const pictures = new Map();
let pictureSeq = 0;
const TYPES = {jpg: 'image/jpeg', jpeg: 'image/jpeg', png: 'image/png', gif: 'image/gif', webp: 'image/webp'};

function picture(req, parts, query, bytes, entry) {
    if (req.method === 'POST' && parts.join('/') === 'upload') {
        const dir = query.get('dir') || 'topic';
        let name = query.get('name');
        Object.assign(entry, {dir, name, size: bytes.length});
        if (dir !== 'topic') fail(400, `unknown dir ${dir}`);
        if (!bytes.length) fail(400, 'empty body');
        name = `${Date.now()}_${++pictureSeq}_${name || 'picture.jpg'}`;
        pictures.set(`${dir}/${name}`, bytes);
        return {url: `http://${req.headers.host}/pictures/${dir}/${encodeURIComponent(name)}`};
    }
    const key = parts.map(decodeURIComponent).join('/');
    if (req.method !== 'GET' || !pictures.has(key)) fail(404, `no picture ${key}`);
    const type = TYPES[key.split('.').pop().toLowerCase()] || 'application/octet-stream';
    return {bytes: pictures.get(key), type};
}

// ---- Parse REST: objects kept in memory by class, events only logged ----

const parseObjects = {};

function parseCall(method, parts, body) {
    const now = new Date().toISOString();
    if (parts[0] === 'events' && parts[1] && method === 'POST') return {};
    if (parts[0] !== 'classes' || !parts[1]) fail(404, 'unknown Parse call');
    const objects = parseObjects[parts[1]] = parseObjects[parts[1]] || {};
    if (method === 'POST' && !parts[2]) {
        const same = body.installationId && Object.values(objects).find((o) => o.installationId === body.installationId);
        if (same) {
            Object.assign(same, body, {updatedAt: now});
            return {objectId: same.objectId, createdAt: same.createdAt};
        }
        const objectId = crypto.randomBytes(5).toString('hex');
        objects[objectId] = {...body, objectId, createdAt: now, updatedAt: now};
        return {objectId, createdAt: now};
    }
    // A later save of a saved object (parse-android's saveInBackground) updates it.
    const object = objects[parts[2]] || fail(404, 'object not found');
    if (method !== 'PUT') fail(404, 'unknown Parse call');
    Object.assign(object, body, {updatedAt: now});
    return {updatedAt: now};
}

// ---- the HTTP server ----

const json = (bytes) => {
    try {
        return bytes.length ? JSON.parse(bytes.toString('utf8')) : {};
    } catch (e) {
        return fail(400, 'body is not JSON');
    }
};

const server = http.createServer((req, res) => {
    const chunks = [];
    req.on('data', (c) => chunks.push(c));
    req.on('end', async () => {
        const bytes = Buffer.concat(chunks);
        const url = new URL(req.url, 'http://stub');
        const [kind, ...parts] = url.pathname.split('/').filter(Boolean);
        const entry = {method: req.method, path: url.pathname};
        let status = 200;
        let out;
        try {
            if (kind === 'log' && req.method === 'GET' && !parts.length) out = log;
            else if (kind === 'microblog' && req.method === 'POST') out = await runMicroblog(parts.join('/'), entry.body = json(bytes));
            else if (kind === 'translate' && req.method === 'POST') out = translate(entry.body = querystring.parse(bytes.toString('utf8')));
            else if (kind === 'pictures') out = picture(req, parts, url.searchParams, bytes, entry);
            else if (kind === 'parse') out = parseCall(req.method, parts, entry.body = json(bytes));
            else fail(404, 'no such route');
        } catch (e) {
            status = e.status || 400;
            out = {error: e.message};
            if (entry.body === undefined && kind !== 'pictures' && bytes.length) entry.body = bytes.toString('utf8');
        }
        if (log[kind]) log[kind].push({...entry, status});
        if (out && out.bytes) {
            res.writeHead(status, {'Content-Type': out.type});
            res.end(out.bytes);
        } else {
            res.writeHead(status, {'Content-Type': 'application/json; charset=utf-8'});
            res.end(JSON.stringify(out));
        }
    });
});
server.listen(ports[0], HOST);

// Ready once the HTTP server and each database's listener are up.
const listeners = [server, ...databases.map((d) => d.https)];
let waiting = listeners.length;
listeners.forEach((s) => {
    s.on('error', (e) => { console.error(e.message); process.exit(1); });
    const up = () => { if (--waiting === 0) console.log('stub server ready'); };
    if (s.listening) up(); else s.once('listening', up);
});
