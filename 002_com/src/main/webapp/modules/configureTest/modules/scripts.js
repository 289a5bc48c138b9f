// Buttons of the course module pages (configureTest.ManageModules); the alert texts come from
// the page (alertMustNameCourseModule, ...). doAction(action) is StdFrame's.

function countChecked(prefix) {
  var f = document.forms['TAForm'], n = 0;
  for (var i = 0; i < f.elements.length; i++) {
    var e = f.elements[i];
    if (e.type == 'checkbox' && e.name.indexOf(prefix) == 0 && e.checked) n++;
  }
  return n;
}

function selectAll(prefix, checked) {
  var f = document.forms['TAForm'];
  for (var i = 0; i < f.elements.length; i++) {
    var e = f.elements[i];
    if (e.type == 'checkbox' && e.name.indexOf(prefix + '_') == 0) e.checked = checked;
  }
}

function doAddModule() { doAction('add module'); }
function doAdd2() { doAction('add module 2'); }

function doAdd3() {
  if (document.forms['TAForm'].elements['name'].value.replace(/\s+/g, '') == '') {
    alert(alertMustNameCourseModule);
    return;
  }
  doAction('add module 3');
}

function doUploadModule() { doAction('upload module'); }
function doInstallModule() { doAction('install module'); }
function doSaveModule2() { doAction('save module 2'); }

function doViewModule() {
  if (countChecked('mod_') < 1) { alert(alertMustSelectAtLeastOneCM); return; }
  doAction('view module');
}

function doSaveModule() {
  if (countChecked('mod_') != 1) { alert(alertMustSelectExactlyOneCM); return; }
  doAction('save module');
}

function doRemoveManifest() {
  if (countChecked('mod_') < 1) { alert(alertMustSelectAtLeastOneCM); return; }
  if (confirm(alertThisWillDeleteOnlyCourseModuleIndex)) doAction('remove manifest');
}

function doRemoveModule() {
  if (confirm(alertThisWillExpungeAllSelectedItems)) doAction('remove module');
}
