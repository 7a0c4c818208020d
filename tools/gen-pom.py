#!/usr/bin/env python3
"""Writes the generated blocks of pom.xml and app/pom.xml from tools/deps-main.txt and tools/deps-test.txt
(flat, pre-resolved lists, group:artifact:version:packaging; Maven resolves no androidx POM itself).

Usage (from the repository root): python3 tools/gen-pom.py

  jar with classes -> an ordinary dependency, transitive dependencies excluded;
  aar              -> fetched and unzipped by the parent pom; a system-scope dependency per jar inside;
                      its package goes to aapt --extra-packages when its R.txt is not empty, and its
                      res/ dir to aapt -S.
"""
import io, os, re, subprocess, sys, tempfile, zipfile

M2 = os.path.expanduser('~/.m2/repository')


def path(g, a, v, t):
    return f"{M2}/{g.replace('.', '/')}/{a}/{v}/{a}-{v}.{t}"


def read(flat):
    return [tuple(l.strip().split(':')) for l in open(flat) if l.strip() and not l.startswith('#')]


def fetch(items):
    missing = [x for x in items if not os.path.exists(path(*x))]
    if not missing:
        return
    deps = ''.join(
        f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version><type>{t}</type>'
        f'<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>'
        for g, a, v, t in missing)
    with tempfile.TemporaryDirectory() as d:
        open(f'{d}/pom.xml', 'w').write(
            '<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion><groupId>tmp</groupId>'
            f'<artifactId>fetch</artifactId><version>1</version><dependencies>{deps}</dependencies></project>')
        subprocess.run(['mvn', '-B', '-q', '-f', f'{d}/pom.xml', 'dependency:resolve'], check=True)


def has_classes(data):
    return any(n.endswith('.class') for n in zipfile.ZipFile(io.BytesIO(data)).namelist())


def replace_block(text, name, lines):
    pat = r'(<!-- BEGIN generated ' + re.escape(name) + r'[^\n]*\n).*?([ \t]*<!-- END generated ' + re.escape(name) + ')'
    new, n = re.subn(pat, lambda m: m.group(1) + ''.join(l + '\n' for l in lines) + m.group(2), text, flags=re.S)
    if n != 1:
        sys.exit(f'block {name!r} not found exactly once')
    return new


def main():
    main_items, test_items = read('tools/deps-main.txt'), read('tools/deps-test.txt')
    fetch(main_items + test_items)
    deps, copy, unzip, res_args, packages = {False: [], True: []}, [], [], [], []
    for test_only, (g, a, v, t) in [(False, x) for x in main_items] + [(True, x) for x in test_items]:
        z = zipfile.ZipFile(path(g, a, v, t))
        names = z.namelist()
        if t == 'jar':
            if any(n.endswith('.class') for n in names):
                deps[test_only].append(
                    f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>'
                    f'<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>')
            continue
        jars = [n for n in names if (n == 'classes.jar' or re.fullmatch(r'libs/[^/]+\.jar', n)) and has_classes(z.read(n))]
        rtxt = z.read('R.txt').decode() if 'R.txt' in names else ''
        res = [n for n in names if n.startswith('res/') and not n.endswith('/')]
        pkg = re.search(r'package="([^"]+)"', z.read('AndroidManifest.xml').decode()).group(1)
        if not jars and not rtxt.strip():
            continue
        d = f'${{aar.dir}}/{g}/{a}'
        copy.append(f'                <artifactItem><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>'
                    f'<type>aar</type><outputDirectory>{d}</outputDirectory></artifactItem>')
        unzip.append(f'                <unzip src="{d}/{a}-{v}.aar" dest="{d}"><patternset><include name="classes.jar"/>'
                     f'<include name="libs/*.jar"/><include name="res/**"/><include name="R.txt"/></patternset></unzip>')
        for n in sorted(jars):
            classifier = '' if n == 'classes.jar' else f'<classifier>{os.path.basename(n)[:-4]}</classifier>'
            deps[test_only].append(
                f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{classifier}'
                f'<scope>system</scope><systemPath>{d}/{n}</systemPath></dependency>')
        if rtxt.strip():
            packages.append(pkg)
            if res:
                res_args.append(f'                  <arg value="-S"/><arg value="{d}/res"/>')
    s = open('pom.xml').read()
    s = replace_block(s, 'artifactItems', copy)
    s = replace_block(s, 'unzip', unzip)
    open('pom.xml', 'w').write(s)
    s = open('app/pom.xml').read()
    s = replace_block(s, 'dependencies', deps[False] + ['    <!-- test only (system scope cannot be test-only) -->'] + deps[True])
    s = replace_block(s, 'aapt-res', res_args)
    s = replace_block(s, 'aapt-packages', [f'    <aapt.extra.packages>{":".join(packages)}</aapt.extra.packages>'])
    open('app/pom.xml', 'w').write(s)


main()
