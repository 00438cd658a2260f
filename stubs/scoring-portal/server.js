// Stand-in for the scoring portal, used by the app's tests and local runs.
// All state lives in memory, seeded from seed.json beside this file at start;
// changes are never written to disk. Node.js built-ins only, no npm packages.
//
// Usage: node stubs/scoring-portal/server.js [port]   (default 18085)
// Listens on 127.0.0.1 and, where available, ::1, so "localhost" works either way.
'use strict';

const http = require('http');
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');

// ---- State ---------------------------------------------------------------

const seed = JSON.parse(fs.readFileSync(path.join(__dirname, 'seed.json'), 'utf8'));
const users = new Map(seed.users.map((u) => [u.id, u]));
const teams = new Map(seed.teams.map((t) => [t.id, t]));
const matches = seed.matches; // kept in seed order
const sessions = new Map(); // session token -> userId
const signupsByIdempotenceId = new Map(); // idempotenceId -> userId
let nextUserNumber = 1 + Math.max(0, ...seed.users.map((u) => Number(u.id.replace(/\D/g, '')) || 0));

// ---- Helpers -------------------------------------------------------------

class ApiError extends Error {
  constructor(status, errorCode, uiMessage) {
    super(uiMessage);
    this.status = status;
    this.errorCode = errorCode;
  }
}

const notFound = (what) => new ApiError(404, 'NOT_FOUND', `Unknown ${what}`);

function sendJson(res, status, body, headers = {}) {
  res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8', ...headers });
  res.end(JSON.stringify(body));
}

function sameEmail(a, b) {
  return Boolean(a && b) && a.trim().toLowerCase() === b.trim().toLowerCase();
}

function fullName(user) {
  return `${user.firstName} ${user.lastName}`;
}

function userBrief(user) {
  return { userId: user.id, firstName: user.firstName, lastName: user.lastName };
}

function findMatch(id) {
  const match = matches.find((m) => m.id === id);
  if (!match) throw notFound('match');
  return match;
}

function playerIdsOf(match) {
  return match.teamIds.flatMap((teamId) => teams.get(teamId).playerIds);
}

function matchSummary(match) {
  const [team1, team2] = match.teamIds.map((id) => teams.get(id));
  const scorer = match.scorerId ? users.get(match.scorerId) : null;
  return {
    matchId: match.id,
    matchTitle: `${team1.name} vs ${team2.name}`,
    tournamentName: match.tournamentName,
    matchGround: match.ground,
    matchCity: match.city,
    matchBeginDate: match.beginDate,
    scorerId: match.scorerId ?? null,
    scorerName: scorer ? fullName(scorer) : null,
    liveScore: match.liveScore ?? null,
  };
}

function applyLimit(list, limit) {
  if (limit === undefined || limit === '') return list;
  const n = Number(limit);
  if (!Number.isInteger(n) || n < 0) {
    throw new ApiError(400, 'BAD_LIMIT', 'limit must be a whole number of 0 or more');
  }
  return list.slice(0, n);
}

function sessionUserId(req) {
  const cookies = (req.headers.cookie || '').split(';').map((c) => c.trim().split('='));
  const pair = cookies.find(([name]) => name === 'session');
  return pair ? sessions.get(pair[1]) : undefined;
}

function requireParam(params, name) {
  if (params[name] === undefined) throw new ApiError(400, 'MISSING_PARAM', `${name} is required`);
  return params[name];
}

// ---- Endpoints -----------------------------------------------------------

function authenticate(req, params) {
  if (params.userName === undefined) {
    const userId = sessionUserId(req);
    if (!userId) throw new ApiError(401, 'NOT_LOGGED_IN', 'Please log in');
    return { body: { userId } };
  }
  const user = [...users.values()].find(
    (u) => sameEmail(u.email, params.userName) || (u.phoneNumber && u.phoneNumber === params.userName));
  if (!user || user.password !== params.password) {
    throw new ApiError(401, 'AUTH_FAILED', 'Wrong email or password');
  }
  const token = crypto.randomBytes(16).toString('hex');
  sessions.set(token, user.id);
  return { body: { userId: user.id }, headers: { 'Set-Cookie': `session=${token}; Path=/` } };
}

function createUser(params) {
  const { idempotenceId, email, phoneNumber } = params;
  if (idempotenceId && signupsByIdempotenceId.has(idempotenceId)) {
    return { body: { userId: signupsByIdempotenceId.get(idempotenceId) } };
  }
  for (const name of ['firstName', 'lastName', 'password']) {
    if (!params[name]) throw new ApiError(400, 'MISSING_PARAM', `${name} is required`);
  }
  if (!email && !phoneNumber) throw new ApiError(400, 'MISSING_PARAM', 'email or phoneNumber is required');
  if (email && [...users.values()].some((u) => sameEmail(u.email, email))) {
    throw new ApiError(409, 'EMAIL_TAKEN', 'This email is already registered');
  }
  const user = {
    id: `u${nextUserNumber++}`,
    email: email || null,
    password: params.password,
    firstName: params.firstName,
    lastName: params.lastName,
    gender: params.gender ?? null,
    phoneNumber: phoneNumber || null,
    countryCode: params.countryCode ?? null,
    deviceId: params.deviceId ?? null,
  };
  users.set(user.id, user);
  if (idempotenceId) signupsByIdempotenceId.set(idempotenceId, user.id);
  return { body: { userId: user.id } };
}

function upcomingMatches(userId, params) {
  if (!users.has(userId)) throw notFound('user');
  const mine = matches.filter((m) => m.scorerId === userId || playerIdsOf(m).includes(userId));
  return { body: { upcomingMatches: applyLimit(mine, params.limit).map(matchSummary) } };
}

function liveMatches(params) {
  const live = matches.filter((m) => m.liveScore !== null && m.liveScore !== undefined);
  return { body: { responses: applyLimit(live, params.limit).map(matchSummary) } };
}

function matchDetails(matchId) {
  const match = findMatch(matchId);
  const matchTeams = match.teamIds.map((id) => teams.get(id));
  const playingUsers = {};
  for (const team of matchTeams) {
    playingUsers[team.id] = {};
    for (const id of team.playerIds) playingUsers[team.id][id] = userBrief(users.get(id));
  }
  const possibleScorers = [...new Set(playerIdsOf(match))].map((id) => userBrief(users.get(id)));
  return {
    body: {
      teams: matchTeams.map((t) => ({ teamId: t.id, teamName: t.name })),
      playingUsers,
      possibleScorers,
      detailScorecard: match.detailScorecard ?? null,
      format: { oversPerInning: match.oversPerInning, playersPerSide: match.playersPerSide },
    },
  };
}

function setScorer(req, matchId, params) {
  const userId = sessionUserId(req);
  if (!userId) throw new ApiError(401, 'NOT_LOGGED_IN', 'Please log in');
  const match = findMatch(matchId);
  const scorerId = params.scorerId;
  if (!scorerId || !users.has(scorerId)) throw new ApiError(400, 'UNKNOWN_USER', 'Unknown scorer');
  if (match.scorerId && match.scorerId !== userId) {
    throw new ApiError(403, 'NOT_SCORER', 'Only the current scorer can change the scorer');
  }
  match.scorerId = scorerId;
  if (params.detailScorecard !== undefined) match.detailScorecard = params.detailScorecard;
  return { body: { matchId: match.id, scorerId } };
}

function storeField(matchId, params, field) {
  const match = findMatch(matchId);
  match[field] = requireParam(params, field);
  return { body: { matchId: match.id } };
}

// ---- Routing -------------------------------------------------------------

function route(req, segments, params) {
  const [first, id, action] = segments;
  const isGet = req.method === 'GET';
  const isWrite = req.method === 'POST' || req.method === 'PUT';

  if (segments.length === 1 && first === 'authenticate' && isWrite) return authenticate(req, params);
  if (segments.length === 1 && first === 'users' && isWrite) return createUser(params);
  if (segments.length === 2 && first === 'users' && isGet) return upcomingMatches(id, params);
  if (segments.length === 1 && first === 'live' && isGet) return liveMatches(params);
  if (segments.length === 2 && first === 'matches' && isGet) return matchDetails(id);
  if (segments.length === 3 && first === 'matches' && isWrite) {
    if (action === 'setScorer') return setScorer(req, id, params);
    if (action === 'detailScorecard') return storeField(id, params, 'detailScorecard');
    if (action === 'liveScore') return storeField(id, params, 'liveScore');
  }
  throw notFound(`path ${req.method} /${segments.join('/')}`);
}

function handle(req, res) {
  const chunks = [];
  req.on('data', (chunk) => chunks.push(chunk));
  req.on('end', () => {
    try {
      const [pathname, query = ''] = req.url.split('?');
      // Tolerate doubled or trailing slashes from base-URL joining.
      const segments = pathname.split('/').filter(Boolean).map(decodeURIComponent);
      const params = {
        ...Object.fromEntries(new URLSearchParams(query)),
        ...Object.fromEntries(new URLSearchParams(Buffer.concat(chunks).toString('utf8'))),
      };
      const { body, headers } = route(req, segments, params);
      sendJson(res, 200, body, headers);
    } catch (err) {
      if (err instanceof ApiError) {
        sendJson(res, err.status, { errorCode: err.errorCode, UIMessage: err.message });
      } else if (err instanceof URIError) {
        sendJson(res, 400, { errorCode: 'BAD_REQUEST', UIMessage: 'Malformed path' });
      } else {
        console.error(err);
        sendJson(res, 500, { errorCode: 'INTERNAL', UIMessage: 'Something went wrong' });
      }
    }
  });
}

// ---- Start-up ------------------------------------------------------------

function listenOn(port, host) {
  return new Promise((resolve, reject) => {
    const server = http.createServer(handle);
    server.once('error', reject);
    server.listen(port, host, () => resolve(server.address().port));
  });
}

async function main() {
  const port = process.argv[2] === undefined ? 18085 : Number(process.argv[2]);
  if (!Number.isInteger(port) || port < 0 || port > 65535) {
    throw new Error(`Bad port: ${process.argv[2]}`);
  }
  const actualPort = await listenOn(port, '127.0.0.1');
  try {
    await listenOn(actualPort, '::1');
  } catch (err) {
    // Hosts without IPv6 loopback only get 127.0.0.1.
    if (err.code !== 'EADDRNOTAVAIL' && err.code !== 'EAFNOSUPPORT') throw err;
  }
  console.log(`scoring-portal listening on ${actualPort}`);
}

main().catch((err) => {
  console.error(`scoring-portal failed to start: ${err.message}`);
  process.exit(1);
});
