// showTab(id, tab): the Tabs tag's headers call this to show one panel and hide the others
function showTab(id, tab) {
	var box = document.getElementById(id);
	var divs = box.getElementsByTagName("div");
	for (var i = 0; i < divs.length; i++) {
		var d = divs[i];
		if (d.id.indexOf(id + "_panel_") == 0) {
			d.style.display = (d.id == id + "_panel_" + tab) ? "block" : "none";
		} else if (d.id.indexOf(id + "_tab_") == 0) {
			d.className = (d.id == id + "_tab_" + tab) ? "tabs_tab_selected" : "tabs_tab";
		}
	}
}
