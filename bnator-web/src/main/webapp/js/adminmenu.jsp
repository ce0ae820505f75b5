<%@ page contentType="text/javascript; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
// the administration menu: [label, address] pairs
var adminMenu = [
	["Hosts", "BNator?mod=admin"],
	["Users", "BNator?mod=admin&submod=user"],
	["Groups and rights", "BNator?mod=admin&submod=groups"],
	["Modules", "BNator?mod=admin&submod=modules"],
	["Settings", "BNator?mod=admin&submod=settings"],
	["Admin client", "BNator?mod=admin&submod=adminclient"],
	["Notifications", "BNator?mod=admin&submod=notifications"],
	["BES detail page", "BNator?mod=admin&submod=besdetailpage"],
	["Compliance blacklist", "BNator?mod=admin&submod=compliance"],
	["Agent installer", "BNator?mod=admin&submod=agentinstaller"],
	["Application repository", "BNator?mod=admin&submod=apprepos"],
	["Favourite icons", "BNator?mod=admin&submod=favorites"],
	["LDAP", "BNator/admin/ldap"]
];
