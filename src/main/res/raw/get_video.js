// Looks for playable videos in the page and hands them to the app through the "sumebrowser"
// bridge: onVideoFound(pageUrl, pageTitle, videosJson) and findSnifferResources(count, json).
function getVideoInfo(pageUrl) {
    var bridge = window.sumebrowser;
    if (!bridge) {
        return;
    }
    var absolute = function (src) {
        var a = document.createElement('a');
        a.href = src;
        return a.href;
    };
    var videos = [];
    var resources = [];
    var seen = {};
    var nodes = document.getElementsByTagName('video');
    for (var i = 0; i < nodes.length; i++) {
        var v = nodes[i];
        var src = v.currentSrc || v.src;
        if (!src) {
            var source = v.getElementsByTagName('source')[0];
            src = source ? source.src : '';
        }
        if (!src || src.indexOf('blob:') === 0 || seen[src]) {
            continue;
        }
        src = absolute(src);
        seen[src] = true;
        var path = src.split('?')[0];
        var ext = path.lastIndexOf('.') > path.lastIndexOf('/') ? path.substring(path.lastIndexOf('.') + 1).toLowerCase() : 'mp4';
        var duration = isFinite(v.duration) && v.duration > 0 ? String(Math.round(v.duration)) : '';
        videos.push({title: document.title, url: src, duration: duration, imageUrl: v.poster || '', size: '', type: ext});
        resources.push({url: src, title: document.title, fileName: path.substring(path.lastIndexOf('/') + 1),
            mimeType: 'video/' + ext, size: 0, contentDisposition: '', pageUrl: pageUrl});
    }
    if (videos.length > 0) {
        bridge.onVideoFound(pageUrl, document.title, JSON.stringify(videos));
        bridge.findSnifferResources(String(resources.length), JSON.stringify(resources));
    }
}
