// { "framework": "Vue" } 资讯页占位：页面包尚未随应用提供
