"""Writes res/values/public.xml for the build: each resource name that the first commit's R classes
with numeric ids hold (com.cydelor.common.{network,push,ui,utils}.R, com.melmemex.annotationApi.R)
and that the resources define (aapt's R.txt, argv[1]; the res dirs follow) keeps the id that those classes give it."""
import re, sys, os

SRC = os.path.join(os.path.dirname(__file__), '..', 'src', 'main', 'java')
FILES = ['com/cydelor/common/network/R.java', 'com/cydelor/common/push/R.java',
         'com/cydelor/common/ui/R.java', 'com/cydelor/common/utils/R.java',
         'com/melmemex/annotationApi/R.java']

defined = set()
for line in open(sys.argv[1]):
    parts = line.split()
    if len(parts) >= 3 and parts[0] == 'int' and parts[1] != 'styleable':
        defined.add((parts[1], parts[2]))

# R names styles with '_' where their names have '.': the res dirs (argv[2:]) give the real names
styles = {}
for d in sys.argv[2:]:
    for sub in os.listdir(d) if os.path.isdir(d) else []:
        if sub.startswith('values'):
            for x in os.listdir(os.path.join(d, sub)):
                text = open(os.path.join(d, sub, x), encoding='utf-8', errors='replace').read()
                for s in re.findall(r'<style\s+name="([^"]+)"', text):
                    styles[s.replace('.', '_')] = s

pinned = {}
for f in FILES:
    kind = None
    for line in open(os.path.join(SRC, f), encoding='utf-8'):
        m = re.search(r'class (\w+)', line)
        if m:
            kind = m.group(1)
            continue
        m = re.search(r'int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;', line)
        if m and kind != 'styleable' and (kind, m.group(1)) in defined:
            pinned[(kind, m.group(1))] = int(m.group(2), 0)

print('<?xml version="1.0" encoding="utf-8"?>\n<resources>')
for (kind, name), value in sorted(pinned.items()):
    if kind == 'id':  # ids made by layouts (@+id) must be declared for aapt to pin them
        print('    <item type="id" name="%s" />' % name)
    if kind == 'style':
        name = styles.get(name, name)
    print('    <public type="%s" name="%s" id="0x%08x" />' % (kind, name, value))
print('</resources>')
