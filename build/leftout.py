#!/usr/bin/env python3
"""Developer aid: finds the app files that don't compile yet and writes them into pom.xml's
LEFT OUT excludes (compiler plugin). Run after `mvn generate-sources`: build/leftout.py [--write]"""
import os, re, subprocess, sys, tempfile
os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
def java(root, skip=()):
    out = []
    for d, _, fs in os.walk(root):
        if any(d.startswith(s) for s in skip): continue
        out += [os.path.join(d, f) for f in fs if f.endswith('.java')]
    return sorted(out)
files = java('src/main/java') + java('stubs', skip=('stubs/server',)) + java('target/generated-sources/r')
cp = open('target/cp.txt').read().strip() + ':target/aarclasses'
out, left = tempfile.mkdtemp(), set()
while True:
    todo = [f for f in files if f not in left]
    with open(out + '/args', 'w') as a: a.write('\n'.join(todo))
    r = subprocess.run(['javac', '-encoding', 'UTF-8', '-nowarn', '-proc:none', '-Xmaxerrs', '100000', '-implicit:none',
                        '-d', out + '/c', '-cp', cp, '@' + out + '/args'], capture_output=True, text=True)
    bad = {m for m in re.findall(r'^(\S+\.java):\d+: error', r.stderr, re.M)}
    if not bad:
        if r.returncode: print(r.stderr[-3000:]); sys.exit(1)
        break
    left |= {os.path.normpath(b) for b in bad}
    print('round: %d more left out (%d in all)' % (len(bad), len(left)), file=sys.stderr)
rel = sorted(re.sub(r'^(src/main/java|stubs)/', '', f) for f in left)
print('\n'.join(rel))
if '--write' in sys.argv:
    p = open('pom.xml').read()
    body = ''.join('            <exclude>%s</exclude>\n' % f for f in ['server/**'] + rel)
    p = re.sub(r'(<!-- LEFT OUT[^\n]*\n\s*<excludes>\n).*?(\s*</excludes>)', lambda m: m.group(1) + body.rstrip('\n') + m.group(2), p, flags=re.S)
    open('pom.xml', 'w').write(p)
