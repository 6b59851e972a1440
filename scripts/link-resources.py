#!/usr/bin/env python3
"""Links the app's resources with every library's, using Debian's aapt, into R classes and a
resource package that Robolectric reads. Run by Maven (generate-sources) from the project's root.

aapt 1 rejects three things the libraries' res/ folders hold, so they are mended in copies under
target/ (never in the local repository): `<id name=..>` items, a format on android: attributes
inside declare-styleable, and @id/ references that no values file declares.
"""
import io, os, re, shutil, subprocess, zipfile

TARGET = 'target'
AARS = os.path.join(TARGET, 'aar')
FIXED = os.path.join(TARGET, 'aar-res')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'

# Each AAR's classes go on the class path (the test-only monitor on the test class path), its
# manifest and res/ beside it for linking.
shutil.rmtree(AARS, ignore_errors=True)
shutil.rmtree(FIXED, ignore_errors=True)
for aar in sorted(os.listdir(os.path.join(TARGET, 'aar-files'))):
    name = aar[:-len('.aar')]
    with zipfile.ZipFile(os.path.join(TARGET, 'aar-files', aar)) as archive:
        for member in archive.namelist():
            if member == 'AndroidManifest.xml' or member.startswith('res/'):
                archive.extract(member, os.path.join(AARS, name))
        classes = 'test-classes' if name == 'monitor' else 'classes'
        if 'classes.jar' in archive.namelist():
            with zipfile.ZipFile(io.BytesIO(archive.read('classes.jar'))) as jar:
                jar.extractall(os.path.join(TARGET, classes))
libraries, packages = [], []
for name in sorted(os.listdir(AARS)):
    if name.startswith('monitor'):
        continue
    manifest = os.path.join(AARS, name, 'AndroidManifest.xml')
    if os.path.exists(manifest):
        packages.append(re.search(r'package="([^"]+)"', open(manifest).read()).group(1))
    res = os.path.join(AARS, name, 'res')
    if os.path.isdir(res):
        shutil.copytree(res, os.path.join(FIXED, name))
        libraries.append(os.path.join(FIXED, name))

declared, referenced = set(), set()
for folder in libraries + ['src/main/res']:
    for dirpath, _, files in os.walk(folder):
        for f in files:
            if not f.endswith('.xml'):
                continue
            path = os.path.join(dirpath, f)
            text = open(path, encoding='utf-8').read()
            fixed = re.sub(r'<id name="', '<item type="id" name="', text)
            fixed = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', fixed)
            if fixed != text and folder != 'src/main/res':
                open(path, 'w', encoding='utf-8').write(fixed)
            declared.update(re.findall(r'<item[^>]*type="id"[^>]*name="([\w.]+)"', fixed))
            declared.update(re.findall(r'<item[^>]*name="([\w.]+)"[^>]*type="id"', fixed))
            referenced.update(re.findall(r'@id/([\w.]+)', fixed))

ids = os.path.join(FIXED, 'undeclared-ids', 'values')
os.makedirs(ids)
with open(os.path.join(ids, 'ids.xml'), 'w') as out:
    out.write('<resources>\n')
    for name in sorted(referenced - declared):
        out.write(f'  <item type="id" name="{name}"/>\n')
    out.write('</resources>\n')
libraries.append(os.path.dirname(ids))

r_dir = os.path.join(TARGET, 'generated-sources', 'r')
os.makedirs(r_dir, exist_ok=True)
command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', 'src/main/AndroidManifest.xml', '-S', 'src/main/res']
for library in libraries:
    command += ['-S', library]
if os.path.isdir('src/main/assets'):
    command += ['-A', 'src/main/assets']
command += ['-I', FRAMEWORK, '--extra-packages', ':'.join(packages),
            '-J', r_dir, '-F', os.path.join(TARGET, 'resources.ap_')]
subprocess.run(command, check=True)

# Robolectric finds the linked resources through this file on the class path.
config = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools')
os.makedirs(config, exist_ok=True)
root = os.path.abspath('.')
with open(os.path.join(config, 'test_config.properties'), 'w') as out:
    out.write(f'android_resource_apk={root}/target/resources.ap_\n')
    out.write(f'android_merged_manifest={root}/src/main/AndroidManifest.xml\n')
    out.write('android_custom_package=com.dorredor.faceting\n')
