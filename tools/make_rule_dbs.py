#!/usr/bin/env python3
"""Makes the cleaner engine's rule databases, packed as 7z in src/main/assets/aaa/ (needs 7z).

  aaa/ad.7z -> database "c": app cache rules, keyed like com.soldedor.cache.CacheScanTask looks them up
  aaa/ab.7z -> database "a": ad folder rules (com.soldedor.ad.AdvScanTask, PathCache)
  aaa/ae.7z -> database "d": leftover rules (com.soldedor.residual.ResidualScanTask): tables only, no rows
Run from the repository root: python3 tools/make_rule_dbs.py
"""
import hashlib, os, sqlite3, subprocess, tempfile

def md5(text):
    return hashlib.md5(text.encode()).digest()

def pkg_key(pkg):  # cache.HashUtils.hashToLong: first 8 MD5 bytes, big-endian, signed
    return int.from_bytes(md5(pkg)[:8], 'big', signed=True)

def ad_path_key(path):  # ad.HashUtils.buildPathHash
    return '+'.join(hashlib.md5((seg.lower() + 'hawk').encode()).hexdigest() for seg in path.strip('/').split('/'))

def cache_db(db):
    db.executescript('''create table a(a integer, b text); create table b(a integer, b integer, c text);
        create table c(a integer, b text); create table d(a integer, b blob);
        create table e(a integer, b integer, c integer, d integer, e integer, f integer, g text);''')
    # descriptions (a.a = id), incl. the ids of the built-in cache/temp/log descriptions
    for row in [(1, 'Cache'), (152, 'Temporary files'), (3361, 'Log files'), (10, 'Shared media cache'),
                (11, 'Viewed statuses'), (12, 'Temporary files'), (13, 'Logs and crash reports')]:
        db.execute('insert into a values (?,?)', row)
    # folder names, by id: MD5 of "ha" + lower-case name + "wk"
    names = {1: 'whatsapp', 2: '.shared', 3: 'media', 4: 'com.facebook.katana', 5: 'fb_temp',
             6: 'com.facebook.orca', 7: 'tencent', 8: 'micromsg'}
    for i, name in names.items():
        db.execute('insert into d values (?,?)', (i, md5('ha' + name + 'wk')))
    # folder patterns "x//special//id1+id2+dir3" (special: a regular expression for names inside)
    for row in [(1, '0////1+2'), (2, '0////1+3+.Statuses'), (3, '0////4+5'), (4, '0////6+5'),
                (5, '0//xlog|crash//7+8')]:
        db.execute('insert into c values (?,?)', row)
    # routes: a route, b clear time, c pattern, d depth (2 = deep), f route type, g descriptions
    for row in [(1, 0, 1, 1, 0, 1, 'en:10,0'), (2, 0, 2, 1, 0, 1, 'en:11,0'), (3, 0, 3, 1, 0, 1, 'en:12,0'),
                (4, 0, 4, 1, 0, 1, 'en:12,0'), (5, 0, 5, 2, 0, 1, 'en:13,0')]:
        db.execute('insert into e values (?,?,?,?,?,?,?)', row)
    # packages: a type (0 = no own rules: Android/data only), b package key, c routes
    for pkg, kind, routes in [('com.whatsapp', 1, '1,2'), ('com.facebook.katana', 1, '3'),
                              ('com.facebook.orca', 1, '4'), ('com.tencent.mm', 1, '5'),
                              ('com.google.android.gms', 0, ''), ('com.android.vending', 0, '')]:
        db.execute('insert into b values (?,?,?)', (kind, pkg_key(pkg), routes))

def ad_db(db):
    db.executescript('create table a(a text, b text, c integer, d integer); create table b(a integer, b text, c text);')
    # rules: a title, b path key, c name id, d priority
    for row in [('Ad cache', ad_path_key('/.adcache'), 1, 2), ('Ad cache', ad_path_key('/.ads'), 1, 1),
                ('Ad SDK cache', ad_path_key('/adsdk/cache'), 2, 1)]:
        db.execute('insert into a values (?,?,?,?)', row)
    for row in [(1, 'en', 'Ad cache'), (2, 'en', 'Ad SDK cache'), (1, 'de', 'Werbe-Cache'), (2, 'de', 'Werbe-SDK-Cache')]:
        db.execute('insert into b values (?,?,?)', row)

def residual_db(db):
    db.executescript('create table a(b integer, c text); create table c(a integer, b text, c integer, d text, e text);')

with tempfile.TemporaryDirectory() as tmp:
    for archive, name, fill in [('ad', 'c', cache_db), ('ab', 'a', ad_db), ('ae', 'd', residual_db)]:
        db = sqlite3.connect(os.path.join(tmp, name))
        fill(db)
        db.commit()
        db.execute('vacuum')
        db.close()
        target = os.path.abspath(os.path.join('src/main/assets/aaa', archive))
        if os.path.exists(target):
            os.remove(target)
        os.makedirs(os.path.dirname(target), exist_ok=True)
        subprocess.run(['7z', 'a', '-t7z', '-m0=lzma', target, name], cwd=tmp, check=True, stdout=subprocess.DEVNULL)
