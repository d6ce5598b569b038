// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): the MRAID script put into an
// ad's page. A plain one: mraid state set by CallMraidJS, event listeners, and the ad's calls sent to
// WindVaneWebView as mraid:// URLs.
package com.drarorex.expressad.setting.script;

public final class MraidScriptProvider {
    private static final MraidScriptProvider INSTANCE = new MraidScriptProvider();
    private static final String SCRIPT = "window.mraid=window.mraid||(function(){"
            + "var ls={},cc=false,m={state:'loading',props:{}};"
            + "function fire(e,a){(ls[e]||[]).forEach(function(f){f.apply(null,a)})}"
            + "function call(c,q){location.href='mraid://'+c+(q?'?'+q:'')}"
            + "m.addEventListener=function(e,f){(ls[e]=ls[e]||[]).push(f)};"
            + "m.removeEventListener=function(e,f){ls[e]=(ls[e]||[]).filter(function(g){return g!==f})};"
            + "m.getState=function(){return m.state};"
            + "m.isViewable=function(){return m.props.viewable==='true'};"
            + "m.getPlacementType=function(){return m.props.placementType};"
            + "['defaultPosition','currentPosition','screenSize','maxSize'].forEach(function(k){"
            + "m['get'+k[0].toUpperCase()+k.slice(1)]=function(){return m.props[k]}});"
            + "m.set=function(k,v){m.props[k]=v};"
            + "m.change=function(p){for(var k in p)m.props[k]=p[k];"
            + "if(p.state){m.state=p.state;fire('stateChange',[m.state])}"
            + "if('viewable' in p)fire('viewableChange',[m.isViewable()])};"
            + "m.ready=function(){fire('ready',[])};"
            + "m.close=function(){call('close')};"
            + "m.unload=function(){call('unload')};"
            + "m.open=function(u){call('open','url='+encodeURIComponent(u))};"
            + "m.useCustomClose=function(b){cc=!!b;call('useCustomClose','useCustomClose='+cc)};"
            + "m.expand=function(u){call('expand','url='+encodeURIComponent(u||'')+'&useCustomClose='+cc)};"
            + "return m})();";

    public static MraidScriptProvider getInstance() {
        return INSTANCE;
    }

    public String getScript() {
        return SCRIPT;
    }
}
