# Pins the resource ids of the given R.java (run by build/resources.sh).
#   public_xml.py R.java RES_DIR        writes RES_DIR/values/public.xml (every R field whose resource
#                                       exists) and RES_DIR/values/r_ids.xml (every id of R.java)
#   public_xml.py --check R.java GEN    checks that aapt's generated R gives each field R.java's number
import glob
import os
import re
import sys

# aapt1 always gives type 1 to attr, the type that R.java gives to anim: anims keep aapt's numbers.
# In code they only feed overridePendingTransition.
UNPINNED = {'anim'}


def fields(path):
    result, kind = {}, None
    for line in open(path, encoding='utf-8'):
        m = re.search(r'static final class (\w+)', line)
        if m:
            kind = m.group(1)
        m = re.search(r'static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+)', line)
        if m and kind:
            result[(kind, m.group(1))] = int(m.group(2), 16)
    return result


def value_names(res, tag):
    names = set()
    for path in glob.glob(os.path.join(res, 'values*', '*.xml')):
        names.update(re.findall(r'<%s\s+name="([^"]+)"' % tag, open(path, encoding='utf-8').read()))
    return names


def exists(res, kind, name, values):
    if kind in values:
        return name in values[kind] or name.replace('_', '.') in values[kind]
    return bool(glob.glob(os.path.join(res, kind + '*', name + '.*')))


if sys.argv[1] == '--check':
    given, made = fields(sys.argv[2]), fields(sys.argv[3])
    wrong = [k for k in given if k in made and made[k] != given[k] and k[0] not in UNPINNED]
    pinned = sum(1 for k in given if k in made and k[0] not in UNPINNED)
    for kind, name in wrong:
        print('aapt: %s/%s got 0x%08x, R.java says 0x%08x' % (kind, name, made[(kind, name)], given[(kind, name)]))
    print('aapt: %d of %d R.java fields pinned to R.java\'s numbers, %d differ' % (pinned, len(given), len(wrong)))
    sys.exit(1 if wrong else 0)

given, res = fields(sys.argv[1]), sys.argv[2]
values = {'color': value_names(res, 'color'), 'string': value_names(res, 'string'), 'style': value_names(res, 'style')}
values['color'] |= {os.path.splitext(os.path.basename(p))[0] for p in glob.glob(os.path.join(res, 'color*', '*.xml'))}
public, ids = [], []
for (kind, name), number in sorted(given.items(), key=lambda item: item[1]):
    if kind == 'id':
        ids.append('    <item type="id" name="%s"/>' % name)
    elif kind in UNPINNED or not exists(res, kind, name, values):
        continue
    if kind == 'style' and name not in values['style']:
        name = name.replace('_', '.')
    public.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, name, number))
os.makedirs(os.path.join(res, 'values'), exist_ok=True)
with open(os.path.join(res, 'values', 'public.xml'), 'w') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n%s\n</resources>\n' % '\n'.join(public))
with open(os.path.join(res, 'values', 'r_ids.xml'), 'w') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n%s\n</resources>\n' % '\n'.join(ids))
print('aapt: public.xml pins %d R.java fields (%d have no resource)' % (len(public), len(given) - len(public)))
