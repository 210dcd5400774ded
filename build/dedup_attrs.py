# Drops a repeated <attr> inside one <declare-styleable> and the format of an <attr name="android:...">,
# both of which aapt1 refuses (run by build/resources.sh).
import re
import sys

for path in sys.argv[1:]:
    text = open(path, encoding='utf-8').read()

    def dedup(match):
        seen = set()

        def keep(attr):
            name = re.search(r'name="([^"]*)"', attr.group(0)).group(1)
            if name in seen:
                return ''
            seen.add(name)
            return attr.group(0)
        return re.sub(r'<attr\b[^>]*?(/>|>.*?</attr>)', keep, match.group(0), flags=re.S)

    new = re.sub(r'<declare-styleable\b.*?</declare-styleable>', dedup, text, flags=re.S)
    new = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:[^"]*")', r'<attr \1', new)
    if new != text:
        open(path, 'w', encoding='utf-8').write(new)
