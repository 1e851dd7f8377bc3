#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: every resource that src/main/res (or the pull-to-refresh
res that aapt overlays) defines and that has a number in the first commit's hand-written R files
(cn/teltaren/xxt/jiezhangjz/R*.java, com/elvivik/school/demo/R.java) or in the code
("drawable://2130837938") is pinned to that number. Run it from the project's root after adding
resources; the build must have run once (target/android-libs/pulltorefresh/res)."""
import collections, glob, os, re

JAVA = 'src/main/java'
R_FILES = glob.glob(JAVA + '/cn/teltaren/xxt/jiezhangjz/R*.java') + [JAVA + '/com/elvivik/school/demo/R.java']
RES_DIRS = ['src/main/res', 'target/android-libs/pulltorefresh/res']
# Drawables that the code names only by number ("drawable://2130837542"); the R files give them
# no name.
NAMED_NUMBERS = {'album_empty': 0x7f020026, 'classalbum_add_picture': 0x7f020070, 'group_add_member': 0x7f0200bc}


def numbers():
    vals = collections.defaultdict(dict)
    for path in R_FILES:
        kind = None
        for line in open(path, encoding='utf-8'):
            m = re.search(r'class (\w+)\s*\{', line)
            if m and m.group(1) != 'R':
                kind = m.group(1)
                continue
            m = re.search(r'int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;', line)
            if m and kind and kind != 'styleable':
                vals[kind][m.group(1)] = int(m.group(2), 0)
    return vals


def defined():
    found = collections.defaultdict(set)
    for res in RES_DIRS:
        for folder in glob.glob(res + '/*'):
            kind = os.path.basename(folder).split('-')[0]
            for path in glob.glob(folder + '/*'):
                name = os.path.splitext(os.path.basename(path))[0].split('.')[0]
                if kind != 'values':
                    found[kind].add(name)
                text = open(path, encoding='utf-8', errors='replace').read() if path.endswith('.xml') else ''
                for m in re.finditer(r'@\+id/(\w+)', text):
                    found['id'].add(m.group(1))
                if kind == 'values':
                    for m in re.finditer(r'<(string|color|dimen|style|attr|integer|array|string-array|integer-array|drawable|bool|item|declare-styleable)\b([^>]*)>', text):
                        tag, attrs = m.group(1), m.group(2)
                        n = re.search(r'name="([\w.]+)"', attrs)
                        if not n or tag == 'declare-styleable':
                            continue
                        if tag == 'item':
                            t = re.search(r'type="(\w+)"', attrs)
                            if not t:
                                continue
                            tag = t.group(1)
                        tag = {'string-array': 'array', 'integer-array': 'array'}.get(tag, tag)
                        found[tag].add(n.group(1).replace('.', '_'))
                    for m in re.finditer(r'<declare-styleable[^>]*>(.*?)</declare-styleable>', text, re.S):
                        for a in re.finditer(r'<attr\s+name="(\w+)"', m.group(1)):
                            found['attr'].add(a.group(1))
                    # aapt makes an id of each enum or flag name.
                    for m in re.finditer(r'<(?:enum|flag)\s+name="(\w+)"', text):
                        found['id'].add(m.group(1))
    return found


def main():
    vals = numbers()
    code = ' '.join(open(p, encoding='utf-8', errors='replace').read()
                    for p in glob.glob(JAVA + '/**/*.java', recursive=True))
    numbers_in_code = set(int(n) for n in re.findall(r'drawable://(\d+)', code))
    for name, num in NAMED_NUMBERS.items():
        if num in numbers_in_code:
            vals['drawable'][name] = num
    have = defined()
    # aapt refuses to pin an id that only a layout's "@+id/" defines: each pinned id is also
    # declared here, unless values/ids.xml declares it already.
    declared = set(re.findall(r'<item\s+type="id"\s+name="(\w+)"',
                              open('src/main/res/values/ids.xml', encoding='utf-8').read()))
    lines = []
    for name in sorted(set(vals['id']) & have.get('id', set())):
        if name not in declared:
            lines.append('    <item type="id" name="%s" />' % name)
    for kind in sorted(vals):
        for name, num in sorted(vals[kind].items(), key=lambda kv: kv[1]):
            if name in have.get(kind, ()):
                lines.append('    <public type="%s" name="%s" id="0x%08x" />' % (kind, name, num))
    with open('src/main/res/values/public.xml', 'w', encoding='utf-8') as out:
        out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by src/build/pin-public.py. -->\n<resources>\n')
        out.write('\n'.join(lines) + '\n</resources>\n')
    print('%d resources pinned' % len(lines))


if __name__ == '__main__':
    main()
