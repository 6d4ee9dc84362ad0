// Stand-in for the Taswak app's own server (not available): the REST API under /api/ (SelfCareAPI),
// socket.io 0.9 chat (ChatUtil, ChatActivity), the GCM device list (/gcm/add_device), the
// privacy/terms pages (/pages/) and, under /twitter/, a stand-in for Twitter's OAuth 1.0a sign-in
// and the two REST calls twitter4j makes. State is kept in memory, seeded from data/*.json.
// Start: node stubs/server/server.js  (PORT overrides 8089)
var http = require('http'), fs = require('fs'), os = require('os'), path = require('path');
var zlib = require('zlib'), crypto = require('crypto'), Busboy = require('busboy');

var PORT = +process.env.PORT || 8089, AUTH = 'taswak:taswak-secret', PAGE = 10;
var seed = function (f) { return JSON.parse(fs.readFileSync(path.join(__dirname, 'data', f + '.json'), 'utf8')); };
var cats = seed('categories'), apps = seed('apps'), settings = seed('settings');
var accounts = seed('accounts'), posts = [], devices = {};
var mediaDir = fs.mkdtempSync(path.join(os.tmpdir(), 'taswak-media-'));
var now = function () { return Math.floor(Date.now() / 1000); };
var b64 = function (s) { return Buffer.from(String(s), 'utf8').toString('base64'); };

// A small solid-colour PNG (placeholder for seeded images and avatars).
function png(w, h, rgb) {
	var chunk = function (type, data) {
		var len = Buffer.alloc(4), body = Buffer.concat([Buffer.from(type), data]), crc = Buffer.alloc(4);
		len.writeUInt32BE(data.length); crc.writeUInt32BE(zlib.crc32(body));
		return Buffer.concat([len, body, crc]);
	};
	var ihdr = Buffer.alloc(13), row = Buffer.alloc(1 + 3 * w), raw = [];
	ihdr.writeUInt32BE(w, 0); ihdr.writeUInt32BE(h, 4); ihdr[8] = 8; ihdr[9] = 2;
	for (var x = 0; x < w; x++) rgb.forEach(function (c, i) { row[1 + 3 * x + i] = c; });
	for (var y = 0; y < h; y++) raw.push(row);
	return Buffer.concat([Buffer.from('89504e470d0a1a0a', 'hex'), chunk('IHDR', ihdr),
		chunk('IDAT', zlib.deflateSync(Buffer.concat(raw))), chunk('IEND', Buffer.alloc(0))]);
}
fs.writeFileSync(path.join(mediaDir, 'placeholder.png'), png(64, 64, [252, 79, 94]));
fs.writeFileSync(path.join(mediaDir, 'avatar.png'), png(32, 32, [120, 144, 156]));

// Messages in both languages: lang 1 Arabic, 0 English.
var MSG = {
	auth: ['Wrong username or password', 'اسم المستخدم أو كلمة المرور غير صحيحة'],
	taken: ['This username or e-mail is already registered', 'اسم المستخدم أو البريد الإلكتروني مسجل مسبقا'],
	missing: ['Please fill in all the fields', 'يرجى تعبئة جميع الحقول'],
	welcome: ['Welcome to Taswak', 'أهلا بك في تسوق'],
	account: ['Unknown account', 'الحساب غير موجود'],
	sms: ['A confirmation code was sent by SMS to ', 'تم إرسال رمز التأكيد برسالة نصية إلى '],
	confirmed: ['Your phone number is confirmed', 'تم تأكيد رقم هاتفك'],
	badcode: ['Wrong confirmation code', 'رمز التأكيد غير صحيح'],
	updated: ['Your account was updated', 'تم تحديث حسابك'],
	logout: ['You have signed out', 'تم تسجيل الخروج'],
	notconfirmed: ['Please confirm your phone number first', 'يرجى تأكيد رقم هاتفك أولا'],
	posted: ['Your item was added', 'تمت إضافة إعلانك'],
	post: ['Unknown item', 'الإعلان غير موجود'],
	published: ['The item is published', 'تم نشر الإعلان'],
	unpublished: ['The item is hidden', 'تم إخفاء الإعلان'],
	fav: ['Favourites updated', 'تم تحديث المفضلة'],
	done: ['Done', 'تم'],
	empty: ['No results found', 'لا توجد نتائج']
};

// ---------- accounts ----------
function accountOf(p) { return accounts.filter(function (a) { return a.account_id == p.account_id; })[0]; }
function url(req, name) { return 'http://' + (req.headers.host || 'localhost:' + PORT) + '/media/' + name; }
function avatarUrl(req, a) { return a.avatar || url(req, 'avatar.png'); }
function loginReply(req, a, code, text) {
	return { code: code, description: text, account_id: a.account_id, email: a.email, phone: a.phone || '',
		username: a.username, name: a.name, avatar: b64(avatarUrl(req, a)), is_shown_for_chat: a.is_shown_for_chat,
		is_shown_phone: a.is_shown_phone, registeration_type: a.registeration_type };
}

// ---------- categories and attributes ----------
function catRow(id) { return cats.rows.filter(function (c) { return c.category_id == id; })[0]; }
function attrRow(keyid) { return cats.rows.filter(function (c) { return c.keyid == keyid; })[0]; }
// "1:Red,2:Blue" options: the code of the option whose English or Arabic label is v
function option(row, v) {
	var found = null;
	[row.values_en, row.values_ar].forEach(function (vals) {
		(vals || '').split(',').forEach(function (o) {
			var kv = o.split(':');
			if (kv.length > 1 && kv[1].trim().toLowerCase() == String(v).trim().toLowerCase()) found = found || kv[0];
		});
	});
	return found;
}
function label(row, code, lang) {
	var hit = ((lang ? row.values_ar : row.values_en) || '').split(',').filter(function (o) { return o.split(':')[0] == code; })[0];
	return hit ? hit.split(':')[1] : code;
}
// "key**value^key**value" (add_post) into [{keyid, value, code}]
function parseAttrs(s) {
	return (s || '').split('^').map(function (p) {
		var kv = p.split('**'), row = attrRow(kv[0]);
		return row && kv[1] !== undefined && kv[1] !== '' ? { keyid: row.keyid, value: kv[1], code: option(row, kv[1]) } : null;
	}).filter(Boolean);
}

// ---------- posts ----------
function productOf(req, p, lang, who) {
	var a = accountOf(p) || {}, age = now() - p.created, sub = catRow(p.category_id) || {}, shown = {};
	var attributes = [];
	p.attributes.forEach(function (t) {
		var row = attrRow(t.keyid), val = t.code ? label(row, t.code, lang) : t.value;
		if (shown[t.keyid]) shown[t.keyid].val += ', ' + val;
		else attributes.push(shown[t.keyid] = { key: lang ? row.keyvalue_ar : row.keyvalue_en, val: val });
	});
	return { post_id: p.post_id, account_id: p.account_id, account_name: a.name || a.username || '', avatar: b64(avatarUrl(req, a)),
		phone: a.is_shown_phone ? a.phone || '' : '', shown_phone: a.is_shown_phone, shown_chat: a.is_shown_for_chat,
		title: p.title, description: p.description, category_name: lang ? sub.category_name_ar : sub.category_name_en,
		price: b64(p.price), num_days: Math.floor(age / 86400), num_hours: Math.floor(age / 3600), num_of_views: p.views,
		is_published: p.is_published, is_favourite: p.favourites.indexOf(+who) < 0 ? 0 : 1, isSpammed: p.spam > 0 ? 1 : 0,
		isViewed: p.views > 0 ? 1 : 0,
		media: p.media.map(function (m) {
			return { media_name: b64(url(req, m.file)), is_main: m.is_main, type: m.type, thumb: b64(url(req, m.thumb || m.file)) };
		}),
		attributes: attributes };
}
function page(list, q) { var n = Math.max(+q.page || 1, 1); return list.slice((n - 1) * PAGE, n * PAGE); }
function visible(p) { return p.is_published == 1 && p.spam < 3; }
// category1..category3: a top category or a sub category; "0" or none means every category
function inCategories(p, q) {
	var want = [q.category1, q.category2, q.category3].filter(function (c) { return c && c != '0'; });
	var sub = catRow(p.category_id) || {};
	return !want.length || want.some(function (c) { return c == p.category_id || c == sub.parent_category_id; });
}
// list_of_attributes from SearchFragment: key**value, key**v1||v2 (multi) or key**min][max (meter), joined by ^
function matches(p, s) {
	return (s || '').split('^').every(function (cond) {
		var kv = cond.split('**'), row = attrRow(kv[0]);
		if (!row || !kv[1]) return true;
		var mine = p.attributes.filter(function (t) { return t.keyid == row.keyid; });
		if (kv[1].indexOf('][') >= 0) {
			var r = kv[1].split('][');
			return mine.some(function (t) { return +t.value >= +r[0] && +t.value <= +r[1]; });
		}
		return kv[1].split('||').some(function (v) {
			var code = option(row, v);
			return mine.some(function (t) {
				return code ? t.code == code : row.type_search == 'text' ? t.value.toLowerCase().indexOf(v.toLowerCase()) >= 0 : +t.value == +v;
			});
		});
	});
}
seed('posts').forEach(function (s, i) {
	posts.push({ post_id: i + 1, account_id: s.account_id, title: s.title, description: s.description, price: s.price,
		category_id: s.category_id, created: now() - s.age_hours * 3600, views: s.views, spam: 0, favourites: [],
		is_published: 1, featured: s.featured, media: [{ file: 'placeholder.png', is_main: 1, type: 1 }],
		attributes: parseAttrs(s.attributes) });
});

// ---------- REST API ----------
var api = {
	register_new_account: function (q, req, L) {
		var type = +q.registeration_type, a;
		if (type == 3) {
			if (!q.username || !q.email || !q.password) return { code: 0, description: L('missing') };
			if (accounts.some(function (x) { return x.username.toLowerCase() == q.username.toLowerCase() || (x.email || '').toLowerCase() == q.email.toLowerCase(); }))
				return { code: 0, description: L('taken') };
		} else a = accounts.filter(function (x) { return x.registeration_type == type && x.username == q.username; })[0];
		if (!a) accounts.push(a = { account_id: accounts.length + 1, registeration_type: type, username: q.username, email: q.email,
			password: q.password, name: q.name || q.username, phone: '', status: 0, is_shown_phone: 1, is_shown_for_chat: 1 });
		var other = q.another_id_for_avatar;
		if (other) a.avatar = /^https?:/.test(other) ? other : 'http://graph.facebook.com/' + other + '/picture?type=large';
		a.device_token = q.device_token;
		return loginReply(req, a, 1, L('welcome'));
	},
	login: function (q, req, L) {
		var a = accounts.filter(function (x) {
			return x.registeration_type == 3 && (x.username == q.username || x.email == q.username) && x.password == q.password;
		})[0];
		if (!a) return { code: 0, description: L('auth') };
		a.device_token = q.device_token;
		return loginReply(req, a, 1, L('welcome'));
	},
	check_account: function (q, req, L, a) { return { code: a ? a.status : 4, description: a ? '' : L('account') }; },
	change_phone_number: function (q, req, L, a) {
		if (!a) return { code: 0, description: L('account') };
		if (!q.phone_number) return { code: 0, description: L('missing') };
		a.pending_phone = q.phone_number;
		a.sms_code = String(crypto.randomInt(1000, 10000));
		console.log('[SMS to ' + a.pending_phone + '] Taswak confirmation code: ' + a.sms_code);
		return { code: 1, description: L('sms') + a.pending_phone };
	},
	confirmation: function (q, req, L, a) {
		if (!a) return { code: 0, description: L('account') };
		if (!a.sms_code || q.code != a.sms_code) return { code: 0, description: L('badcode') };
		a.phone = a.pending_phone; a.status = 1; delete a.sms_code;
		return { code: 1, description: L('confirmed') };
	},
	update_account: function (q, req, L, a, files) {
		if (!a) return { code: 0, description: L('account') };
		if (q.is_shown_phone !== undefined) a.is_shown_phone = +q.is_shown_phone;
		if (q.is_shown_for_chat !== undefined) a.is_shown_for_chat = +q.is_shown_for_chat;
		if (q.name) a.name = q.name;
		if (q.avatar && files[q.avatar]) a.avatar = url(req, files[q.avatar]);
		if (q.phone_number && q.phone_number != a.phone) a.pending_phone = q.phone_number; // confirmed by "confirmation"
		return loginReply(req, a, 1, L('updated'));
	},
	logout: function (q, req, L, a) {
		if (!a) return { code: 0, description: L('account') };
		a.device_token = null;
		return { code: 1, description: L('logout') };
	},
	category_details: function (q) {
		return q.log !== undefined && +q.log >= cats.log ? [] : cats.rows.map(function (c) { return Object.assign({ log: cats.log }, c); });
	},
	pixil_apps: function () { return apps; },
	setting_details: function () { return settings; },
	add_post: function (q, req, L, a, files) {
		if (!a) return { code: 0, description: L('account') };
		if (a.status != 1) return { code: 0, description: L('notconfirmed') };
		if (!q.title || !q.price || !catRow(q.second_category_id)) return { code: 0, description: L('missing') };
		var p = { post_id: posts.length + 1, account_id: a.account_id, title: q.title, description: q.description || '',
			price: q.price, category_id: +q.second_category_id, created: now(), views: 0, spam: 0, favourites: [],
			is_published: 1, featured: 0, media: [], attributes: parseAttrs(q.list_of_attributes) };
		[1, 2, 3, 4].forEach(function (n) {
			var f = files['file' + n], t = files['file' + n + '_thum'];
			if (f) p.media.push({ file: f, thumb: t, is_main: n == 1 ? 1 : 0, type: t || /\.(mp4|3gp|mov|mkv|webm|avi)$/i.test(f) ? 0 : 1 });
		});
		posts.push(p);
		return { code: 1, description: L('posted') };
	},
	list_of_last: function (q, req, L) {
		return lists(q, req, L, function (p) { return inCategories(p, q); }, function (x, y) { return y.created - x.created; });
	},
	list_of_top: function (q, req, L) {
		return lists(q, req, L, function (p) { return inCategories(p, q); }, function (x, y) { return y.views - x.views || y.created - x.created; });
	},
	list_of_feature: function (q, req, L) {
		return lists(q, req, L, function (p) { return p.featured && inCategories(p, q); }, function (x, y) { return y.created - x.created; });
	},
	my_items: function (q, req, L, a) {
		if (!a) return { code: 0, description: L('account') };
		return lists(q, req, L, function (p) { return p.account_id == a.account_id; }, function (x, y) { return y.created - x.created; }, true);
	},
	my_favourite: function (q, req, L, a) {
		if (!a) return { code: 0, description: L('account') };
		return lists(q, req, L, function (p) { return p.favourites.indexOf(a.account_id) >= 0; }, function (x, y) { return y.created - x.created; });
	},
	search_for_post: function (q, req, L) {
		return lists(q, req, L, function (p) {
			return p.category_id == q.sub_categroy_id && (!q.min_p || +p.price >= +q.min_p) && (!q.max_p || +p.price <= +q.max_p)
				&& matches(p, q.list_of_attributes);
		}, function (x, y) { return y.created - x.created; });
	},
	my_post_favourite: function (q, req, L, a, files, p) {
		if (!a || !p) return { code: 0, description: L(a ? 'post' : 'account') };
		p.favourites = p.favourites.filter(function (id) { return id != a.account_id; });
		if (q.is_favourite == 1) p.favourites.push(a.account_id);
		return { code: 1, description: L('fav') };
	},
	change_post_to_publish_or_not_publish: function (q, req, L, a, files, p) {
		if (!a || !p || p.account_id != a.account_id) return { code: 0, description: L(a ? 'post' : 'account') };
		p.is_published = q.is_publish == 1 ? 1 : 0;
		return { code: 1, description: L(p.is_published ? 'published' : 'unpublished') };
	},
	add_view_to_post: function (q, req, L, a, files, p) {
		if (!p) return { code: 0, description: L('post') };
		p.views++;
		return { code: 1, description: L('done') };
	},
	add_spam_to_post: function (q, req, L, a, files, p) {
		if (!p) return { code: 0, description: L('post') };
		p.spam++;
		return { code: 1, description: L('done') };
	}
};
// published posts (or all of one's own), filtered, sorted and paged; an empty page ends the list
function lists(q, req, L, keep, order, own) {
	return page(posts.filter(function (p) { return (own || visible(p)) && keep(p); }).sort(order), q)
		.map(function (p) { return productOf(req, p, q.lang == 1 ? 1 : 0, q.account_id); });
}

// form fields (query string, urlencoded or multipart body); uploaded files are saved in mediaDir
function readForm(req, done) {
	var q = Object.fromEntries(new URL(req.url, 'http://x').searchParams), files = {};
	if (!/multipart\/form-data/i.test(req.headers['content-type'] || '')) {
		var body = [];
		req.on('data', function (c) { body.push(c); });
		return req.on('end', function () {
			new URLSearchParams(Buffer.concat(body).toString('utf8')).forEach(function (v, k) { q[k] = v; });
			done(q, files);
		});
	}
	var bb = Busboy({ headers: req.headers, defParamCharset: 'utf8' }), writes = [];
	bb.on('field', function (k, v) { q[k] = v; });
	bb.on('file', function (k, stream, info) {
		var name = crypto.randomBytes(6).toString('hex') + (path.extname(info.filename || '') || '.bin').toLowerCase();
		files[k] = name;
		writes.push(new Promise(function (ok) { stream.pipe(fs.createWriteStream(path.join(mediaDir, name))).on('finish', ok); }));
	});
	bb.on('close', function () { Promise.all(writes).then(function () { done(q, files); }); });
	req.pipe(bb);
}
function send(res, status, body, type) {
	res.writeHead(status, { 'Content-Type': type || 'application/json; charset=utf-8' });
	res.end(typeof body == 'string' || Buffer.isBuffer(body) ? body : JSON.stringify(body));
}

// ---------- privacy / terms pages ----------
var PAGES = {
	privacy: [['Privacy policy', 'Taswak keeps your name, e-mail, phone number and the items you post only to run the service. Your phone number is shown on your items only if you allow it.'],
		['سياسة الخصوصية', 'يحتفظ تسوق باسمك وبريدك الإلكتروني ورقم هاتفك والإعلانات التي تنشرها لتشغيل الخدمة فقط. لا يظهر رقم هاتفك في إعلاناتك إلا إذا سمحت بذلك.']],
	terms: [['Terms of use', 'Post only items you own and may sell, with true descriptions and prices. Items reported as spam may be removed.'],
		['شروط الاستخدام', 'انشر فقط ما تملكه ويحق لك بيعه بوصف وسعر صحيحين. قد تتم إزالة الإعلانات المبلغ عنها كرسائل مزعجة.']]
};

// ---------- Twitter OAuth 1.0a stand-in ----------
var tw = { tokens: {}, users: {} };
function oauthParams(req, body) {
	var p = Object.assign({}, body);
	(req.headers.authorization || '').replace(/^OAuth\s+/i, '').split(',').forEach(function (kv) {
		var m = kv.trim().match(/^([^=]+)="?([^"]*)"?$/);
		if (m) p[decodeURIComponent(m[1])] = decodeURIComponent(m[2]);
	});
	return p;
}
function twUser(screen) {
	screen = screen || 'taswak_user';
	var id = tw.users[screen] || (tw.users[screen] = 1000 + Object.keys(tw.users).length);
	return { id: id, id_str: String(id), name: screen.replace(/_/g, ' '), screen_name: screen, location: 'Kuwait', description: '',
		url: null, profile_image_url: 'http://localhost:' + PORT + '/media/avatar.png', profile_image_url_https: 'http://localhost:' + PORT + '/media/avatar.png',
		protected: false, followers_count: 0, friends_count: 0, statuses_count: 0, favourites_count: 0, listed_count: 0,
		created_at: 'Wed Jan 01 10:00:00 +0000 2014', utc_offset: 10800, time_zone: 'Kuwait', lang: 'en', verified: false };
}
function twitter(req, res, q, pth) {
	var o = oauthParams(req, q), t, form = function (obj) { send(res, 200, new URLSearchParams(obj).toString(), 'text/plain; charset=utf-8'); };
	if (pth == '/twitter/oauth/request_token') {
		t = crypto.randomBytes(8).toString('hex');
		tw.tokens[t] = { callback: o.oauth_callback || 'oauth://taswak', verifier: crypto.randomBytes(6).toString('hex') };
		return form({ oauth_token: t, oauth_token_secret: crypto.randomBytes(8).toString('hex'), oauth_callback_confirmed: 'true' });
	}
	if (pth == '/twitter/oauth/authenticate' || pth == '/twitter/oauth/authorize') {
		t = tw.tokens[q.oauth_token];
		if (!t) return send(res, 401, 'Unknown oauth_token', 'text/plain');
		t.screen = q.screen_name;
		res.writeHead(302, { Location: t.callback + (t.callback.indexOf('?') < 0 ? '?' : '&') + 'oauth_token=' + q.oauth_token + '&oauth_verifier=' + t.verifier });
		return res.end();
	}
	if (pth == '/twitter/oauth/access_token') {
		t = tw.tokens[o.oauth_token];
		if (!t || o.oauth_verifier != t.verifier) return send(res, 401, 'Invalid request token or verifier', 'text/plain');
		var u = twUser(t.screen), at = u.id + '-' + crypto.randomBytes(8).toString('hex');
		tw.tokens[at] = { screen: u.screen_name };
		return form({ oauth_token: at, oauth_token_secret: crypto.randomBytes(8).toString('hex'), user_id: u.id, screen_name: u.screen_name });
	}
	var me = (tw.tokens[o.oauth_token] || {}).screen;
	if (pth == '/twitter/1.1/users/show.json') {
		var screen = q.screen_name || Object.keys(tw.users).filter(function (s) { return tw.users[s] == q.user_id; })[0];
		return screen ? send(res, 200, twUser(screen)) : send(res, 404, { errors: [{ code: 50, message: 'User not found.' }] });
	}
	if (pth == '/twitter/1.1/account/verify_credentials.json') return send(res, 200, twUser(me));
	if (pth == '/twitter/1.1/account/settings.json') return send(res, 200, { screen_name: twUser(me).screen_name, language: 'en', protected: false });
	send(res, 404, { errors: [{ code: 34, message: 'Sorry, that page does not exist' }] });
}

// ---------- HTTP ----------
var server = http.createServer(function (req, res) {
	var pth = new URL(req.url, 'http://x').pathname;
	if (pth.indexOf('/socket.io/') == 0) return; // handled by socket.io
	if (pth.indexOf('/media/') == 0) {
		var f = path.join(mediaDir, path.basename(pth));
		return fs.readFile(f, function (err, data) {
			if (err) return send(res, 404, 'Not found', 'text/plain');
			var ext = path.extname(f);
			send(res, 200, data, ext == '.png' ? 'image/png' : /\.jpe?g$/.test(ext) ? 'image/jpeg' : /\.(mp4|3gp)$/.test(ext) ? 'video/mp4' : 'application/octet-stream');
		});
	}
	readForm(req, function (q, files) {
		console.log(req.method + ' ' + req.url);
		if (pth.indexOf('/twitter/') == 0) return twitter(req, res, q, pth);
		if (pth == '/gcm/add_device') {
			devices[q.device_token] = { device_type: q.device_type, added: now() };
			return send(res, 200, { code: 1, description: 'Device registered' });
		}
		var pg = pth.match(/^\/pages\/(privacy|terms)\.(php|html)$/);
		if (pg) {
			var ar = (q.lang || (/^en/i.test(req.headers['accept-language'] || '') ? 'en' : 'ar')) != 'en', t = PAGES[pg[1]][ar ? 1 : 0];
			return send(res, 200, '<!DOCTYPE html><html dir="' + (ar ? 'rtl' : 'ltr') + '"><head><meta charset="utf-8"><title>' + t[0] +
				'</title></head><body><h2>' + t[0] + '</h2><p>' + t[1] + '</p></body></html>', 'text/html; charset=utf-8');
		}
		var fn = pth.indexOf('/api/') == 0 && api[pth.slice(5)];
		if (!fn) return send(res, 404, { code: 0, description: 'Not found' });
		var auth = (req.headers.authorization || '').replace(/^Basic\s+/i, '').replace(/-/g, '+').replace(/_/g, '/');
		if (Buffer.from(auth, 'base64').toString('utf8') != AUTH) {
			res.setHeader('WWW-Authenticate', 'Basic realm="taswak"');
			return send(res, 401, { code: 0, description: 'Unauthorized' });
		}
		var L = function (k) { return MSG[k][q.lang == 1 ? 1 : 0]; };
		var a = accounts.filter(function (x) { return q.account_id && x.account_id == q.account_id; })[0];
		var p = posts.filter(function (x) { return x.post_id == q.post_id; })[0];
		send(res, 200, fn(q, req, L, a, files, p));
	});
});

// ---------- chat (socket.io 0.9) ----------
var io = require('socket.io').listen(server, { log: false });
var online = {}, pending = {};
function sockets(id) { return (online[id] || []).filter(function (s) { return !s.disconnected; }); }
function deliver(id, msg) { sockets(id).forEach(function (s) { s.json.send(msg); }); return sockets(id).length; }
function chatAvatar(id) {
	var a = accounts.filter(function (x) { return x.account_id == id; })[0];
	return { userid: +id, url: a ? a.avatar || 'http://localhost:' + PORT + '/media/avatar.png' : '' };
}
io.sockets.on('connection', function (socket) {
	var join = function (d) {
		if (!d.fromuserid) return;
		socket.userid = +d.fromuserid;
		online[socket.userid] = sockets(socket.userid).filter(function (s) { return s != socket; }).concat(socket);
	};
	var on = function (event, fn) {
		socket.on(event, function (payload) {
			var d = payload;
			try { if (typeof d == 'string') d = JSON.parse(d); } catch (e) { d = {}; }
			d = d || {};
			join(d);
			fn(d);
		});
	};
	on('get_pending_msgs', function (d) {
		(pending[d.fromuserid] || []).forEach(function (m) { socket.json.send({ type: 'get_pending_msgs', error: 0, data: m }); });
		delete pending[d.fromuserid];
	});
	on('send_chat_msg', function (d) {
		var m = { suid: +d.fromuserid, ruid: +d.touserid, name: d.name || '', message: d.message, date: now() };
		socket.json.send({ type: 'send_chat_msg', error: 0, data: Object.assign({ type: 'send_chat_msg' }, m) });
		if (!deliver(m.ruid, { type: 'get_chat_msg', error: 0, data: Object.assign({ type: 'get_chat_msg' }, m) }))
			(pending[m.ruid] = pending[m.ruid] || []).push(Object.assign({ type: 'get_pending_msgs' }, m));
	});
	on('send_typing_event', function (d) {
		deliver(d.touserid, { type: 'get_typing_event', error: 0, data: { suid: +d.fromuserid, ruid: +d.touserid, name: d.name || '', message: '', date: now(), type: 'get_typing_event' } });
	});
	on('user_state', function (d) {
		socket.json.send({ type: 'user_state', error: 0, data: { userid: +d.userid, state: sockets(d.userid).length ? 'online' : 'offline' } });
	});
	on('get_avatar', function (d) { socket.json.send({ type: 'get_avatar', error: 0, data: chatAvatar(d.userid) }); });
	on('get_avatars', function (d) {
		var ids = Array.isArray(d.ids) ? d.ids : [];
		socket.json.send({ type: 'get_avatars', error: 0, data: ids.map(chatAvatar) });
	});
	on('logout', function (d) { online[d.fromuserid] = sockets(d.fromuserid).filter(function (s) { return s != socket; }); });
	socket.on('disconnect', function () { socket.disconnected = true; });
});

// "::" takes IPv4 and IPv6 (localhost may be 127.0.0.1 or ::1); without IPv6 fall back to 0.0.0.0
server.on('error', function (e) {
	if (e.code == 'EAFNOSUPPORT' || e.code == 'EADDRNOTAVAIL') server.listen(PORT, '0.0.0.0');
	else throw e;
});
server.listen(PORT, '::', function () { console.log('Taswak server stand-in on port ' + PORT + ', media in ' + mediaDir); });
