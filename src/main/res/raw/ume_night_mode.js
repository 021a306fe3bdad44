(function () {
    if (document.getElementById('zte_night_mode_style')) {
        return;
    }
    var css = document.createElement('style');
    css.id = 'zte_night_mode_style';
    css.type = 'text/css';
    css.innerHTML = 'html, body, div, section, article, header, footer, nav, aside, main, ul, ol, li, table, tr, td, th, p, span, form, input, textarea, select, button {'
        + 'background-color: #1e1e1e !important; color: #a0a0a0 !important; border-color: #333333 !important; }'
        + ' a, a * { color: #5b8bc9 !important; }'
        + ' img, video, canvas { opacity: 0.75; }';
    (document.head || document.documentElement).appendChild(css);
})();
