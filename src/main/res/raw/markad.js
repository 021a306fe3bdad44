// Hides the element the user marked as an ad and stores a rule for it through the
// "sumebrowser" bridge: markAdBlockRule(host, cssSelector).
function removeAdElementAndSaveInfo(url, tagName, id) {
    var attr = tagName === 'a' ? 'href' : 'src';
    var nodes = document.getElementsByTagName(tagName);
    for (var i = 0; i < nodes.length; i++) {
        var node = nodes[i];
        if (node[attr] === url || node.getAttribute(attr) === url) {
            var rule = tagName + '[' + attr + '="' + node.getAttribute(attr).replace(/"/g, '\\"') + '"]';
            node.style.display = 'none';
            if (window.sumebrowser) {
                window.sumebrowser.markAdBlockRule(location.hostname, rule);
            }
            return rule;
        }
    }
    return '';
}
