#!/usr/bin/env python3
"""Pins the resource ids of the committed R classes (cn.j.guang.R, cn.jalranix.sdk.R) for aapt.

Writes <out>/values/public.xml for every resource that src/main/res defines, and <out>/values/ids.xml
defining every R.id (a pinned id must be defined). Run by the build before aapt: python3 tools/gen_public.py OUT
"""
import os, re, sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, 'src/main/res')
TAGS = {'string-array': 'array', 'integer-array': 'array'}
R_FILES = ['src/main/java/cn/j/guang/R.java', 'src/main/java/cn/jalranix/sdk/R.java']


def r_values():
    ids = {}
    for fn in R_FILES:
        cls = None
        for line in open(os.path.join(ROOT, fn), encoding='utf-8'):
            m = re.search(r'class (\w+)', line)
            if m:
                cls = m.group(1)
                continue
            m = re.search(r'int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);', line)
            if m and cls != 'styleable':
                ids.setdefault((cls, m.group(1)), '0x%08x' % int(m.group(2), 0))
    return ids


def defined():
    have = set()
    for d in os.listdir(RES):
        typ = d.split('-')[0]
        for f in os.listdir(os.path.join(RES, d)):
            if typ != 'values':
                have.add((typ, f.split('.')[0]))
                continue
            text = open(os.path.join(RES, d, f), encoding='utf-8').read()
            for tag, attrs in re.findall(r'<([\w-]+)((?:\s+[\w:]+="[^"]*")*)\s*/?>', text):
                a = dict(re.findall(r'([\w:]+)="([^"]*)"', attrs))
                typ2 = a.get('type') if tag == 'item' else TAGS.get(tag, tag)
                if 'name' in a and typ2 and ':' not in a['name'] and tag not in ('public', 'declare-styleable'):
                    have.add((typ2, a['name'].replace('.', '_')))
    return have


def main(out):
    ids = r_values()
    have = defined()
    os.makedirs(os.path.join(out, 'values'), exist_ok=True)
    with open(os.path.join(out, 'values', 'ids.xml'), 'w', encoding='utf-8') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for (typ, name) in sorted(ids):
            if typ == 'id' and ('id', name) not in have:
                f.write('    <item type="id" name="%s"/>\n' % name)
        f.write('</resources>\n')
    names = {}
    for root, _, files in os.walk(RES):
        for fn in files:
            if fn.endswith('.xml') and '/values' in root:
                for n in re.findall(r'<style\s[^>]*?name="([^"]+)"', open(os.path.join(root, fn), encoding='utf-8').read()):
                    names[n.replace('.', '_')] = n
    with open(os.path.join(out, 'values', 'public.xml'), 'w', encoding='utf-8') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for (typ, name), value in sorted(ids.items(), key=lambda kv: kv[1]):
            if typ == 'id' or (typ, name) in have:
                f.write('    <public type="%s" name="%s" id="%s"/>\n' % (typ, names.get(name, name) if typ == 'style' else name, value))
        f.write('</resources>\n')


if __name__ == '__main__':
    main(sys.argv[1])
